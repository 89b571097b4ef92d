/*
 * Lists the names of the robot's saved maps from the "memoryMap" cache, fetching all maps from the
 * robot when the cache yields none. A row tap sends userSelectMapPlan for that map, and the
 * selectMapPlan push closes the screen on success. Whole-map binary data is parsed by a
 * RobotMapApi created on first use; its map listener writes the parsed list to the cache and
 * redisplays it. mMemoryMapList and mMapNames are filled together, so a row position always
 * indexes the matching map.
 */
package com.quadanex.cleanrobot.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.quadanex.robotsdk.conn.listener.OnBinaryDataListener;
import com.quadanex.robotsdk.conn.network.BinaryBean;
import com.quadanex.robotsdk.conn.network.BinaryDataType;
import com.quadanex.robotsdk.conn.rsp.CommPush;
import com.mivevo.bean.MemoryMap;
import com.mivevo.common.RobotMapApi;
import com.mivevo.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The robot's saved maps. A tap makes that map the current one (selectMapPlan); New map starts
 * the mapping run, as the settings screen does. Maps asked for here arrive as binary data: they
 * are kept in the "memoryMap" cache, as on the home screen, and listed.
 */
public class ActivityHistoryMap extends BaseActivity implements OnBinaryDataListener {

    private static final String TAG = "Robot/ActivityHistoryMap";

    private ListView mMapListView;
    private TextView mEmptyText;
    private Button mNewMapButton;
    /**
     * Same order and length as mMapNames, and null when the cache read gives null. It can only be
     * tapped once it has rows, so the click handler never sees it null.
     */
    private ArrayList<MemoryMap> mMemoryMapList;
    /**
     * The adapter holds this very list, so showMaps clears and refills it in place instead of
     * replacing it.
     */
    private List<String> mMapNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private RobotMapApi mRobotMapApi;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_history_map);
        setTitleName(R.string.history_map_title);
        mMapListView = findViewById(R.id.history_map_list);
        mEmptyText = findViewById(R.id.history_map_empty_text);
        mNewMapButton = findViewById(R.id.history_map_new_button);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mMapNames);
        mMapListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        mNewMapButton.setOnClickListener(this);
        // position picks the map from mMemoryMapList, which showMaps keeps aligned with the rows.
        mMapListView.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissed in onPushMessage when the selectMapPlan push arrives.
            showTimeOutLoadingDialog();
            RobotApplication.getMasterRequest().userSelectMapPlan(AppCache.did,
                    mMemoryMapList.get(position).getmMapId(), 0, 1);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume, so map data comes back here after another screen has taken the
        // listener.
        RobotApplication.getMasterRequest().setOnBinaryDataListener(this);
        // Maps are read from the "memoryMap" cache, as the home screen's map manager does.
        showMaps((ArrayList<MemoryMap>) SerializUtil.derializObject(mContext, "memoryMap"));
        // An empty cache asks the robot for its maps.
        if (mMapNames.isEmpty()) {
            // A cache that holds an empty list also triggers this request, not only a missing one.
            RobotApplication.getMasterRequest().getAllMemoryMap(RobotMapApi.MAP_DATA_ALL, AppCache.did);
        }
    }

    @Override
    public void onBinaryData(BinaryBean binaryBean) {
        BinaryDataType[] binaryDataTypes = binaryBean.getBinaryDataTypes();
        // Ignores data for other devices, other packet types and unfinished transfers.
        if (binaryBean.getDeviceID() != AppCache.did || binaryDataTypes[0] != BinaryDataType.PACK_TYPE_MAP_DATA_PLAN_ALL
                || binaryDataTypes[1] != BinaryDataType.PACK_DATA_TRANSMISSION_COMPLETED) {
            return;
        }
        // Created on the first complete packet and reused afterwards. Its listener, not this
        // method, updates the cache and the list.
        if (mRobotMapApi == null) {
            mRobotMapApi = new RobotMapApi();
            mRobotMapApi.setMapListener(list -> {
                // Written to the cache before display, so ActivityCleanPlan and later visits here
                // read the same maps.
                SerializUtil.serializ(list, mContext, "memoryMap");
                showMaps(list);
            });
        }
        mRobotMapApi.parseMapData(4016, binaryBean.getBinaryData(), 0);
    }

    private void showMaps(ArrayList<MemoryMap> memoryMapList) {
        // Keeps the list itself so that row taps can reach each map's id.
        mMemoryMapList = memoryMapList;
        mMapNames.clear();
        if (mMemoryMapList != null) {
            for (MemoryMap memoryMap : mMemoryMapList) {
                // A map with no name is shown as home_map_name.
                mMapNames.add(TextUtils.isEmpty(memoryMap.getMapName()) ? getString(R.string.home_map_name) : memoryMap.getMapName());
            }
        }
        // The empty text shows only when there are no rows, including when the list is null.
        mEmptyText.setVisibility(mMapNames.isEmpty() ? View.VISIBLE : View.GONE);
        // Needed because mMapNames was edited in place behind the adapter.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_map_new_button:
                // The positive button keeps RobotDialog's default auto-dismiss, so the dialog
                // closes before the explore command is sent and the screen finishes.
                new RobotDialog(this).builder().setTitle(getString(R.string.note))
                        .setMessage(getString(R.string.new_map_quickly))
                        .setPositiveButton(getString(R.string.ok), view -> {
                            // Clean mode 7 (explore) builds a new map.
                            RobotApplication.getMasterRequest().setCleanMode(AppCache.did, ServiceProtocol.MODE_TYPE_EXPLORE, ServiceProtocol.CTRL_VALUE_START);
                            // The screen closes right after sending, without waiting for a push
                            // about the new map.
                            finish();
                        })
                        .setNegativeButton(getString(R.string.cancel), null).show();
                break;
        }
    }

    @Override
    public void onPushMessage(String method, String json) {
        super.onPushMessage(method, json);
        LogUtils.i(TAG, "onPushMessage: " + method + " , " + json);
        // Only the selectMapPlan push ends the loading state. A result of 0 closes the screen; any
        // other value shows set_failed and leaves the list open.
        if (TextUtils.equals(method, "selectMapPlan")) {
            runOnUiThread(() -> {
                dismissLoadingDialog();
                if (new Gson().fromJson(json, CommPush.class).getResult() == 0) {
                    finish();
                } else {
                    RobotToast.getInstance(mContext).show(getString(R.string.set_failed));
                }
            });
        }
    }
}
