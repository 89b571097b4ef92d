/*
 * Lists the robot's cleaning plans and opens the plan editor. Each onResume makes a fresh
 * BaseActivity.mOrderExtInfo on the robot's current map and sends get_plan_order. That push
 * refills mOrderList and planListSize. Add opens ActivityPlanSettingThree with that map id. A row
 * tap replaces mOrderExtInfo with the tapped order and also passes it as PlanTimeInfo. A row
 * switch sends the order through setOrder6090. Its set_plan_order reply shows a toast on failure
 * and reads the list again. Returning from the editor runs onResume, which resets mOrderExtInfo
 * and reloads the list.
 */
package com.quadanex.cleanrobot.ui.home.plan;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.PlanListAdapterThree;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.quadanex.robotsdk.conn.req.DeviceCtrl;
import com.quadanex.robotsdk.conn.rsp.CommPush;
import com.quadanex.robotsdk.conn.rsp.SubscribeTask6090;
import com.quadanex.robotsdk.conn.rsp.SubscribeTaskRsp6090;
import com.mivevo.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The robot's cleaning plans (get_plan_order). Add and a tap on a row open
 * ActivityPlanSettingThree with BaseActivity.mOrderExtInfo prepared for it; the switch of a row
 * sends the order again with its enable flag flipped.
 */
public class ActivityPlanListThree extends BaseActivity implements PlanListAdapterThree.OnItemActionListener {

    private static final String TAG = "Robot/ActivityPlanListThree";

    /**
     * Number of plans in the last get_plan_order answer. ActivityPlanSettingThree refuses to save
     * at 10.
     */
    public static int planListSize;

    private ListView mPlanListView;
    private TextView mEmptyText;
    private Button mAddButton;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled, never replaced.
     */
    private ArrayList<SubscribeTask6090.DataBean.CleanOrder> mOrderList = new ArrayList<>();
    private PlanListAdapterThree mAdapter;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_plan_list_three);
        setTitleName(R.string.home_mode_schedule);
        mPlanListView = findViewById(R.id.plan_list_view);
        mEmptyText = findViewById(R.id.plan_list_empty_text);
        mAddButton = findViewById(R.id.plan_list_add_button);
        mAdapter = new PlanListAdapterThree(this, mOrderList);
        mAdapter.setOnItemActionListener(this);
        mPlanListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        mAddButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh order on the robot's current map: the adapter dims orders of other maps, and
        // Add hands this order to the setting screen.
        mOrderExtInfo = new SubscribeTask6090.DataBean.CleanOrder();
        mOrderExtInfo.setMapid(getCurrentMapId());
        getOrderListJava();
    }

    private int getCurrentMapId() {
        String mapHeadId = RobotStatus.getInstance().map_head_id;
        // A missing or empty map_head_id gives map 0; a non-numeric value would make
        // Integer.parseInt throw.
        return TextUtils.isEmpty(mapHeadId) ? 0 : Integer.parseInt(mapHeadId);
    }

    private void getOrderListJava() {
        List<Integer> list = new ArrayList<>();
        list.add(AppCache.did);
        // The reply arrives as a get_plan_order push.
        DeviceCtrl ctrl = new DeviceCtrl(list, "get_plan_order", -1, -1);
        showTimeOutLoadingDialog();
        RobotNetWork.getInstance().sendRequestPacketByPost(ServiceProtocol.TRANSMIT, ctrl.toString(), 211);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_list_add_button:
                Intent intent = new Intent(this, ActivityPlanSettingThree.class);
                // The map id of the fresh order: the robot's current map, or 0 when none is known.
                intent.putExtra("MapId", mOrderExtInfo.getMapid());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        SubscribeTask6090.DataBean.CleanOrder order = mOrderList.get(position);
        // The setting screen saves rooms, weekdays and map from mOrderExtInfo.
        mOrderExtInfo = order;
        Intent intent = new Intent(this, ActivityPlanSettingThree.class);
        intent.putExtra("PlanTimeInfo", order);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onItemChange(SubscribeTask6090.DataBean.CleanOrder cleanOrder) {
        showTimeOutLoadingDialog();
        // The reply arrives as a set_plan_order push, which re-reads the list.
        RobotApplication.getMasterRequest().setOrder6090(AppCache.did, cleanOrder, true);
    }

    @Override
    public void onPushMessage(String method, String json) {
        super.onPushMessage(method, json);
        LogUtils.i(TAG, "onPushMessage: " + method + " , " + json);
        if (TextUtils.equals(method, "get_plan_order")) {
            runOnUiThread(() -> updatePlanList(json));
        } else if (TextUtils.equals(method, "set_plan_order")) {
            runOnUiThread(() -> {
                // A non-zero result means the change failed; the list is read again in either
                // case, so the switch shows the robot's state.
                if (new Gson().fromJson(json, CommPush.class).getResult() != 0) {
                    RobotToast.getInstance(mContext).show(getString(R.string.set_failed));
                }
                getOrderListJava();
            });
        }
    }

    private void updatePlanList(String json) {
        dismissLoadingDialog();
        SubscribeTaskRsp6090 subscribeTaskRsp = new Gson().fromJson(json, SubscribeTaskRsp6090.class);
        mOrderList.clear();
        // A null answer or a null orders list leaves the list empty, which shows the empty text
        // and sets planListSize to 0.
        if (subscribeTaskRsp != null && subscribeTaskRsp.getOrders() != null) {
            mOrderList.addAll(subscribeTaskRsp.getOrders());
        }
        // Refreshed on every answer, so the setting screen's limit of 10 checks the count from the
        // latest load.
        planListSize = mOrderList.size();
        mEmptyText.setVisibility(mOrderList.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }
}
