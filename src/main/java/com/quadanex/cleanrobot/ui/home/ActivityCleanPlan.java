/*
 * Shows the robot's current map in a room-picking mode and saves the tapped rooms through a
 * TRANSMIT request. initMap takes the map from the cached list, and asks the robot by id when no
 * cached map matches; that reply arrives in onBinaryData, which onResume registers. RoomListener
 * callbacks keep mSelectRoomSet in step with the map. Saving builds the request from getSaveMethod
 * and putSaveFields, and onPushMessage waits for a push with that same method name to either close
 * the screen or show a failure. A subclass can override those two methods to send a different
 * command with the same flow.
 */
package com.quadanex.cleanrobot.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.quadanex.robotsdk.conn.listener.OnBinaryDataListener;
import com.quadanex.robotsdk.conn.network.BinaryBean;
import com.quadanex.robotsdk.conn.network.BinaryDataType;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.quadanex.robotsdk.conn.rsp.CommPush;
import com.mivevo.bean.MemoryMap;
import com.mivevo.common.RobotMapApi;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Area plan editor: the rooms of the robot's current map, picked on the map, saved under a name
 * as the plan "plan_id" (-1 or absent = a new plan, 1 = the whole-map plan). Extras: mode,
 * map_name, plan_name, plan_id; all may be absent (the settings screen passes none).
 */
public class ActivityCleanPlan extends BaseActivity implements OnBinaryDataListener {

    private static final String TAG = "Robot/ActivityCleanPlan";
    // Clean mode in which the map view lets rooms be tapped, as on the plan room selection screen.
    private static final int CLEAN_MODE_PLAN_SELECT = 28;

    private RobotMapApi mRobotMapApi;
    protected EditText mPlanNameEdit;
    /**
     * A LinkedHashSet drops repeats and keeps first-pick order, so each room id is sent once, in
     * the order it was chosen. Deselecting a room removes it.
     */
    private Set<Byte> mSelectRoomSet = new LinkedHashSet<>();
    private FrameLayout mMapLayout;
    private Button mSaveButton;
    private int mPlanId;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_clean_plan);
        mPlanNameEdit = findViewById(R.id.clean_plan_name_edit);
        mMapLayout = findViewById(R.id.clean_plan_map_layout);
        mSaveButton = findViewById(R.id.clean_plan_save_button);
        String mapName = getIntent().getStringExtra("map_name");
        setTitleName(TextUtils.isEmpty(mapName) ? getString(R.string.home_map_name) : mapName);
        mPlanNameEdit.setText(getIntent().getStringExtra("plan_name"));
        // Sent unchanged by putSaveFields.
        mPlanId = getIntent().getIntExtra("plan_id", -1);
        initMap();
    }

    private void initMap() {
        mRobotMapApi = new RobotMapApi();
        mRobotMapApi.setDeviceType(AppCache.deviceType);
        mRobotMapApi.initMapView(mContext, mMapLayout);
        mRobotMapApi.setRoomListener(new GlobalView.RoomListener() {
            @Override
            public void setSelect(byte roomId, boolean select) {
                if (select) {
                    mSelectRoomSet.add(roomId);
                } else {
                    mSelectRoomSet.remove(roomId);
                }
            }

            @Override
            public void clickRoomRect(int[] rectPoint, byte roomId, int roomTypeId) {

            }
        });
        mRobotMapApi.setCurrentCleanMode(CLEAN_MODE_PLAN_SELECT, true);
        // The current map comes from the "memoryMap" cache, matched on the map id in the status.
        String mapHeadId = RobotStatus.getInstance().map_head_id;
        // A missing or empty map_head_id in the status falls back to map id 0.
        int mapId = TextUtils.isEmpty(mapHeadId) ? 0 : Integer.parseInt(mapHeadId);
        // The cache is read as a list of MemoryMap. When the read gives null, the search is
        // skipped and the map is requested below.
        List<MemoryMap> memoryMapList = (ArrayList<MemoryMap>) SerializUtil.derializObject(mContext, "memoryMap");
        if (memoryMapList != null) {
            for (MemoryMap memoryMap : memoryMapList) {
                // The first cached map whose id matches is parsed, and the search stops there.
                if (memoryMap.getmMapId() == mapId) {
                    mRobotMapApi.parseMapData(4016, memoryMap.getmMapData(), 1);
                    break;
                }
            }
        }
        // A map not kept yet is asked of the robot; it comes as binary data (onBinaryData).
        if (mRobotMapApi.getMapHeadId() != mapId) {
            // The robot is asked for this map only when the map view does not already hold it, so
            // a cache hit sends no request.
            RobotApplication.getMasterRequest().getAllMemoryMapByID(mapId, AppCache.did);
        }
        // Runs one second after setup, on the activity's handler, whether or not the map has
        // arrived yet.
        mHandler.postDelayed(() -> {
            mRobotMapApi.setBackground(null);
            mRobotMapApi.reLocation();
        }, 1000);
    }

    @Override
    protected void setListeners() {
        mSaveButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so binary data comes back here after another screen has taken the
        // listener.
        RobotApplication.getMasterRequest().setOnBinaryDataListener(this);
    }

    @Override
    public void onBinaryData(BinaryBean binaryBean) {
        BinaryDataType[] binaryDataTypes = binaryBean.getBinaryDataTypes();
        // Only a completed whole-map transfer for the current device is parsed. Data for other
        // devices, and transfers still in progress, are skipped.
        if (binaryBean.getDeviceID() == AppCache.did && binaryDataTypes[0] == BinaryDataType.PACK_TYPE_MAP_DATA_PLAN_ALL
                && binaryDataTypes[1] == BinaryDataType.PACK_DATA_TRANSMISSION_COMPLETED) {
            mRobotMapApi.parseMapData(4016, binaryBean.getBinaryData(), 1);
            // Called after each parse so the newly received map is placed again in the view.
            mRobotMapApi.reLocation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_plan_save_button:
                // With no rooms picked, the save only shows a toast and sends nothing.
                if (mSelectRoomSet.isEmpty()) {
                    RobotToast.getInstance(mContext).show(getString(R.string.clean_plan_one_area));
                    return;
                }
                JSONArray rooms = new JSONArray();
                for (Byte roomId : mSelectRoomSet) {
                    // Room ids are added as numbers, in selection order.
                    rooms.put(roomId);
                }
                try {
                    // A device command like the plan list request; the robot answers with a push
                    // named after "control".
                    JSONObject request = new JSONObject();
                    request.put("did", AppCache.did);
                    request.put("control", getSaveMethod());
                    // The id the map view holds, which may differ from the status value read in
                    // initMap if that map was never loaded.
                    request.put("map_head_id", mRobotMapApi.getMapHeadId());
                    request.put("rooms", rooms);
                    putSaveFields(request);
                    // Shown only after every field is in place; a JSONException above skips both
                    // the dialog and the send. onPushMessage dismisses it.
                    showTimeOutLoadingDialog();
                    RobotNetWork.getInstance().sendRequestPacketByPost(ServiceProtocol.TRANSMIT, request.toString(), RobotNetWork.CMD_TRANSMIT);
                } catch (JSONException e) {
                    // A failure is only logged, and the screen stays open for another try.
                    LogUtils.e(TAG, "save", e);
                }
                break;
        }
    }

    /**
     * The same string names both the command sent and the push awaited in onPushMessage, so
     * overriding it changes both together.
     */
    protected String getSaveMethod() {
        return ServiceProtocol.METHOD_SET_PLAN;
    }

    /**
     * Adds plan_id and plan_name. Overriding this replaces those fields without changing the rest
     * of the request.
     */
    protected void putSaveFields(JSONObject request) throws JSONException {
        request.put("plan_id", mPlanId);
        request.put("plan_name", mPlanNameEdit.getText().toString());
    }

    @Override
    public void onPushMessage(String method, String json) {
        super.onPushMessage(method, json);
        LogUtils.i(TAG, "onPushMessage: " + method + " , " + json);
        // Pushes for other methods get only the base handling.
        if (TextUtils.equals(method, getSaveMethod())) {
            // Hiding the dialog and showing the toast are posted to the UI thread.
            runOnUiThread(() -> {
                dismissLoadingDialog();
                // A result of 0 closes the screen. Any other value keeps the screen and its
                // selection so the user can save again.
                if (new Gson().fromJson(json, CommPush.class).getResult() == 0) {
                    finish();
                } else {
                    RobotToast.getInstance(mContext).show(getString(R.string.set_failed));
                }
            });
        }
    }
}
