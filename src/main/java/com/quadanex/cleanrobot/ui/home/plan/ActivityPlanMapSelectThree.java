/*
 * Lets the user pick rooms on a stored robot map and choose one set of cleaning options for them,
 * then writes those rooms back into the shared clean order in BaseActivity.mOrderExtInfo. Building
 * the screen creates the map view, parses the serialized map whose id matches the order, and marks
 * the order's rooms as selected. A complete plan map received as binary data for the current
 * device is parsed the same way and then triggers relocation. Room taps on the map and option
 * clicks update mSelectRoomList and the sweepClean, suctionStatus, gearStatus and twiceClean
 * fields. The save button turns these into one RoomPer per selected room and finishes with result
 * code 1.
 */
package com.quadanex.cleanrobot.ui.home.plan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.robotsdk.conn.DeviceCurrentStatus;
import com.quadanex.robotsdk.conn.listener.OnBinaryDataListener;
import com.quadanex.robotsdk.conn.network.BinaryBean;
import com.quadanex.robotsdk.conn.network.BinaryDataType;
import com.quadanex.robotsdk.conn.rsp.SubscribeTask6090;
import com.mivevo.bean.AIObjectBean;
import com.mivevo.bean.AIRelationInfo;
import com.mivevo.bean.CleanPlanInfo;
import com.mivevo.bean.MemoryMap;
import com.mivevo.bean.StatusInfo;
import com.mivevo.common.RobotMapApi;
import com.mivevo.glview.GlobalView;
import com.mivevo.glview.MapDataParseListener;
import com.mivevo.utils.ButtonUtil;
import com.mivevo.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the map API for status, map and AI-object callbacks, and with the master
 * request for binary map packets. Only the room, binary and push paths do real work here.
 */
public class ActivityPlanMapSelectThree extends BaseActivity implements RobotMapApi.StatusListener,
        RobotMapApi.MapListener, GlobalView.OnAiObjectListener, OnBinaryDataListener {

    private RobotMapApi mRobotMapApi;
    private FrameLayout mMapLayout;
    private static final String TAG = "ActivityPlanMapSelect";
    /**
     * Sent back as the "Position" extra. Nothing in this class changes it from 0.
     */
    private int mCurrentPosition = 0;
    private TextView mMapNameText;
    private ImageView mMapSaveImage;
    private String mMapName;
    private LinearLayout mLlSuctionQuiet;
    private LinearLayout mLlHomeModeNormal;
    private LinearLayout mLlMidRange;
    private LinearLayout mLlSuctionStrong;
    private int mapId;
    /**
     * Ids of the rooms currently selected, kept free of duplicates by setRoomSelect. It is created
     * in initViews and read by clickSelectRoomDone.
     */
    private ArrayList<Integer> mSelectRoomList;
    private ImageView mIvSweepMop;
    private ImageView mIvSweepDrag;
    private ImageView mIvSuctionQuiet;
    private ImageView mIvSuctionNormal;
    private ImageView mIvSuctionRange;
    private ImageView mIvSuctionStrong;
    private ImageView mIvFristGear;
    private ImageView mIvSecondGear;
    private ImageView mIvThirdGear;
    private LinearLayout mLFristGear;
    private LinearLayout mLSecondGear;
    private LinearLayout mLThirdGear;
    private LinearLayout llPowedButton;
    private LinearLayout llWaterButton;
    private TextView sweep_Single_drag_text;
    private TextView suction_strong_text;
    private TextView suction_range_text;
    private TextView suction_normal_text;
    private TextView suction_quiet_text;
    private TextView sweep_mop_text;
    private TextView second_gear_text;
    private TextView third_gear_text;
    private TextView frist_gear_text;
    private TextView tvWaterStatus;
    private TextView tvSuctionMopping;
    private TextView tvCleanNumText;
    private TextView mTvMopShowStatus;
    private TextView mSweepOneTime;
    private TextView mSweepTwoTime;
    private LinearLayout mLlCleanNum1;
    private LinearLayout mLlCleanNum2;
    private ImageView mIvlCleanNum1;
    private ImageView mIvlCleanNum2;
    private LinearLayout mLlSweepFloor;
    private LinearLayout mLlMopping;
    private LinearLayout mLlSingleDrag;
    private TextView mSweepMopText;
    private ImageView mIvSweepMopping;
    private TimerTask mTask;
    /**
     * Latched to true by the first status push that carries a positive map_head_id. Every later
     * status push is then ignored.
     */
    private boolean cutMapId;
    private int mapHeadId;
    /**
     * Sweep mode written to each saved room. 0 is sweep only, 1 is sweep plus mop, and 2 is single
     * drag, matching the positions of setSweepStatus.
     */
    private int sweepClean = 1;
    /**
     * Water level written to each saved room. The first, second and third gear buttons store 11,
     * 12 and 13. The default of 12 equals the second-gear button.
     */
    private int gearStatus = 12;
    /**
     * Suction level written to each saved room, from 0 for quiet to 3 for strong. The default of 1
     * equals the normal button.
     */
    private int suctionStatus = 1;
    /**
     * Pass count flag written to each saved room: 0 for one pass and 1 for two passes.
     */
    private int twiceClean = 0;
    /**
     * The order's room list as read in initMapData, where each entry whose id is found in the AI
     * relation info gets its room type id.
     */
    private List<SubscribeTask6090.DataBean.CleanOrder.RoomPer> roomPer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code after super.onCreate uses mRobotMapApi and mSelectRoomList, so initViews must
        // already have created them by this point.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mapId = extras.getInt("MapId");
        }
        // Unchecked cast of the "SelectRoomsId" extra. When there are no extras, no rooms are
        // preselected from the intent.
        List<Byte> selectRoomsId = extras != null ? (List<Byte>) extras.get("SelectRoomsId") : null;
        Log.i(TAG, "onCreate:MapId " + mapId + " , SelectRoomsId: " + selectRoomsId);
        List<Integer> roomIdList = new ArrayList<>();
        Set<Byte> roomIdSet = new HashSet<>();
        if (selectRoomsId != null) {
            LogUtils.d(TAG, "TTT_Rooms--->" + roomIdList);
            try {
                // Waits one second on the calling thread, then closes the loading dialog before
                // the rooms are applied.
                Thread.sleep(1000L);
                dismissLoadingDialog();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each id is converted to an int for the map view and is also marked selected in the
            // plan info. setRoomSelect does nothing until the plan info has a non-empty room list.
            for (int i = 0; i < selectRoomsId.size(); i++) {
                roomIdSet.add(selectRoomsId.get(i));
                roomIdList.add((int) selectRoomsId.get(i).byteValue());
                setRoomSelect(selectRoomsId.get(i), true);
            }
            // Pushes the whole id list to the map view in one call, after the per-room state has
            // been set.
            mRobotMapApi.updateRoomSelect2(roomIdList);
        }
    }

    @Override
    protected void initViews() {
        // Every view field is looked up here before initMap runs, because the map is attached to
        // mMapLayout.
        setContentView(R.layout.activity_plan_map_select_three);
        mMapNameText = findViewById(R.id.map_select_name_text);
        mMapSaveImage = findViewById(R.id.plan_map_save_iv);
        mMapLayout = findViewById(R.id.plan_select_room_map);
        mLlSuctionQuiet = findViewById(R.id.ll_suction_quiet);
        mLlHomeModeNormal = findViewById(R.id.ll_home_mode_normal);
        mLlMidRange = findViewById(R.id.ll_mid_range);
        mLlSuctionStrong = findViewById(R.id.ll_suction_strong);
        mLFristGear = findViewById(R.id.ll_frist_gear);
        mLSecondGear = findViewById(R.id.ll_Second_gear);
        mLThirdGear = findViewById(R.id.ll_third_gear);
        mIvSweepMop = findViewById(R.id.iv_sweep_mop);
        mIvSweepMopping = findViewById(R.id.iv_sweep_mopping);
        mIvSweepDrag = findViewById(R.id.iv_sweep_drag);
        mIvSuctionQuiet = findViewById(R.id.iv_suction_quiet);
        mIvSuctionNormal = findViewById(R.id.iv_suction_normal);
        mIvSuctionRange = findViewById(R.id.iv_suction_range);
        mIvSuctionStrong = findViewById(R.id.iv_suction_strong);
        mIvFristGear = findViewById(R.id.iv_frist_gear);
        mIvSecondGear = findViewById(R.id.iv_second_gear);
        mIvThirdGear = findViewById(R.id.iv_third_gear);
        llPowedButton = findViewById(R.id.ll_powed_button);
        llWaterButton = findViewById(R.id.ll_water_button);
        tvWaterStatus = findViewById(R.id.tv_water_status);
        tvSuctionMopping = findViewById(R.id.tv_suction_mopping);
        tvCleanNumText = findViewById(R.id.tv_clean_num_text);
        mTvMopShowStatus = findViewById(R.id.tv_mop_show_status);
        mLlCleanNum1 = findViewById(R.id.ll_clean_num1);
        mLlCleanNum2 = findViewById(R.id.ll_clean_num2);
        mIvlCleanNum1 = findViewById(R.id.iv_clean_num1);
        mIvlCleanNum2 = findViewById(R.id.iv_clean_num2);
        mLlSweepFloor = findViewById(R.id.ll_sweep_floor);
        mLlMopping = findViewById(R.id.ll_mopping);
        mLlSingleDrag = findViewById(R.id.ll_single_drag);
        mSweepOneTime = findViewById(R.id.sweep_one_time);
        mSweepTwoTime = findViewById(R.id.sweep_two_time);
        mSweepMopText = findViewById(R.id.sweep_mop_text);
        sweep_mop_text = findViewById(R.id.sweep_mopping_text);

        sweep_Single_drag_text = findViewById(R.id.sweep_Single_drag_text);
        suction_quiet_text = findViewById(R.id.suction_quiet_text);
        suction_normal_text = findViewById(R.id.suction_normal_text);
        suction_range_text = findViewById(R.id.suction_range_text);
        suction_strong_text = findViewById(R.id.suction_strong_text);
        frist_gear_text = findViewById(R.id.frist_gear_text);
        second_gear_text = findViewById(R.id.second_gear_text);
        third_gear_text = findViewById(R.id.third_gear_text);
        // Must exist before any room callback or onCreate's preselection, since setRoomSelect adds
        // ids to it.
        mSelectRoomList = new ArrayList<>();
        initMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown on every resume. onBinaryData closes it one second after a complete plan map
        // arrives.
        showTimeOutLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        // The request layer keeps one binary listener: a closed screen lets go of it.
        RobotApplication.getMasterRequest().setOnBinaryDataListener(null);
        super.onDestroy();
    }

    @Override
    protected void setListeners() {
        // Back-button handling in onClick is not registered here.
        mMapSaveImage.setOnClickListener(this);
        mLlSuctionQuiet.setOnClickListener(this);
        mLlHomeModeNormal.setOnClickListener(this);
        mLlMidRange.setOnClickListener(this);
        mLlSuctionStrong.setOnClickListener(this);
        mLFristGear.setOnClickListener(this);
        mLSecondGear.setOnClickListener(this);
        mLThirdGear.setOnClickListener(this);
        mLlCleanNum1.setOnClickListener(this);
        mLlCleanNum2.setOnClickListener(this);
        mLlSweepFloor.setOnClickListener(this);
        mLlMopping.setOnClickListener(this);
        mLlSingleDrag.setOnClickListener(this);
    }

    /**
     * The device type is set before the view is created, and the listeners are registered before
     * any map data is parsed by initMapData at the end.
     */
    private void initMap() {
        mRobotMapApi = new RobotMapApi();
        mRobotMapApi.setDeviceType(AppCache.deviceType);
        mRobotMapApi.initMapView(this.mContext, this.mMapLayout);
        mRobotMapApi.setStatusListener(this);
        mRobotMapApi.setMapListener(this);
        mRobotMapApi.setRoomListener(new GlobalView.RoomListener() {

            @Override
            public void setSelect(byte roomId, boolean select) {
                Log.e(TAG, "setSelect: " + roomId + " , " + select);
                // Map taps flow into the same bookkeeping as the intent preselection, so the plan
                // info and mSelectRoomList stay in step.
                setRoomSelect(roomId, select);
            }

            @Override
            public void clickRoomRect(int[] rectPoint, byte roomId, int roomTypeId) {

            }

            @Override
            public void setModeStatus(int clickStatus) {

            }
        });
        mRobotMapApi.setOnAiObjectListener(this);


        // Cleared again in onDestroy, so this screen receives binary packets only while it exists.
        RobotApplication.getMasterRequest().setOnBinaryDataListener(this);
        mRobotMapApi.setMapDataParseListener(new MapDataParseListener() {
            @Override
            public void callGetLidarMap() {


            }

            @Override
            public void callRefreshMap() {

            }

            @Override
            public void isGetGlobalData(boolean flag) {

            }
        });


        // Sleeps one second on an IO thread and then, on the main thread, clears the map
        // background and relocates. Any exception from these two calls is only logged.
        Observable.create((ObservableEmitter<String> emitter) -> {
            sleepCurrentThread(1000L);
            emitter.onNext("");
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((String result) -> {
                    try {
                        mRobotMapApi.setBackground(null);
                        mRobotMapApi.reLocation();
                    } catch (Exception e) {
                        Log.e(TAG, "accept: Exception ---> " + e);
                    }
                });

        // Puts the map view into plan room-selection mode, using the constant defined below.
        mRobotMapApi.setCurrentCleanMode(CLEAN_MODE_PLAN_SELECT, true);

        initMapData();

    }

    private void sleepCurrentThread(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initMapData() {
        // This local variable takes the order's map id, not the "MapId" intent extra held in the
        // field of the same name.
        int mapId = BaseActivity.mOrderExtInfo.getMapid();
        // Reads the locally serialized map list stored under "memoryMap". Without it nothing is
        // parsed and no room is selected here.
        List<MemoryMap> memoryMap = (ArrayList<MemoryMap>) SerializUtil.derializObject(mContext, "memoryMap");
        if (memoryMap == null) return;
        for (int i = 0; i < memoryMap.size(); i++) {
            MemoryMap storedMap = memoryMap.get(i);
            // Every stored map whose id matches is parsed, one after another. The AI relation info
            // and the room selection therefore reflect the last match.
            if (mapId == storedMap.getmMapId()) {
                Log.i(TAG, "initMapData:  memoryMap.getmMapData()  length " + storedMap.getmMapData().length);
                mRobotMapApi.parseCMDMsg(4016, storedMap.getmMapData(), null, 1);
                AIRelationInfo mAIRelationInfo = mRobotMapApi.getAIRelationInfo();
                roomPer = BaseActivity.mOrderExtInfo.getRoomPer();
                if (mAIRelationInfo != null) {
                    // For each order room, the first relation entry with the same room id gives
                    // its room type id. A room with no match keeps the type id it already had.
                    for (int roomPerIndex = 0; roomPerIndex < roomPer.size(); roomPerIndex++) {
                        List<AIRelationInfo.RoomTypeRef> mRoomTypeRefList = mAIRelationInfo.getmRoomTypeRefList();
                        if (mRoomTypeRefList != null) {
                            for (AIRelationInfo.RoomTypeRef mRoomTypeRef : mRoomTypeRefList) {

                                if (roomPer.get(roomPerIndex).getRoom_id() == mRoomTypeRef.getRoom_id()) {
                                    LogUtils.d("TTT_getRoomTypeId", mRoomTypeRef.getRoom_type_id() + "");
                                    roomPer.get(roomPerIndex).setRoomTypeId(mRoomTypeRef.getRoom_type_id());
                                    break;
                                }
                            }
                        }
                    }
                }
                // Runs once for each matched map, after the room types have been filled in.
                updateRoomSelect();

            }
        }
    }

    /**
     * Copies the room ids of the order's rooms into the map view's selection. It then replaces the
     * order's map id with the head id of the map that was just parsed.
     */
    private void updateRoomSelect() {
        try {
            List<Integer> tempRoomIdList = new ArrayList<>();
            List<SubscribeTask6090.DataBean.CleanOrder.RoomPer> roomIdList = BaseActivity.mOrderExtInfo.getRoomPer();
            for (SubscribeTask6090.DataBean.CleanOrder.RoomPer roomPer : roomIdList) {
                tempRoomIdList.add(roomPer.getRoom_id());
            }
            Log.i(TAG, "updateRoomSelect: " + tempRoomIdList.toString());
            // If anything above throws, for example because the order has no room list, the
            // exception is only logged and the order's map id is left unchanged.
            mRobotMapApi.updateRoomSelect2(tempRoomIdList);
            BaseActivity.mOrderExtInfo.setMapid(mRobotMapApi.getMapHeadId());
        } catch (Exception e) {
            Log.e(TAG, "updateRoomSelect: " + e);
        }
    }

    @Override
    public void onBinaryData(BinaryBean binaryBean) {
        Log.i(TAG, "onBinaryData: --->>" + binaryBean.toString());
        // Packets for other devices are dropped before any state changes. The add_new_plan flag is
        // cleared only for packets from the current device.
        if (binaryBean.getDeviceID() != AppCache.did) return;
        mRobotMapApi.add_new_plan = false;
        BinaryDataType[] binaryDataTypes = binaryBean.getBinaryDataTypes();
        // Element 0 is the packet type and element 1 is its transfer state. Only a completed full
        // plan map leads to any action; the other types are only logged.
        switch (binaryDataTypes[0]) {

            case PACK_TYPE_MAP_DATA:

                Log.i(TAG, "MainHomePresenter onBinaryCallBack== binary:  packType  1：地图数据" + "type_1=" + binaryDataTypes[1]);
                if (binaryDataTypes[1] == BinaryDataType.PACK_DATA_TRANSMISSION_COMPLETED) {
                    Log.i(TAG, "MainHomePresenter onBinaryCallBack== binary:   packType  1：地图数据" + "  packNO 0 当前数据传输完成,," + mRobotMapApi.getMapHeadId());

                }
                break;

            case PACK_TYPE_MAP_DATA_PLAN_ALL:

                Log.i(TAG, "MainHomePresenter onBinaryCallBack== binary:  packType  1：地图数据" + "type_11=" + binaryDataTypes[1]);
                if (binaryDataTypes[1] == BinaryDataType.PACK_DATA_TRANSMISSION_COMPLETED) {
                    Log.i(TAG, "MainHomePresenter PACK_TYPE_MAP_DATA_PLAN_ALL== binary:   packType  1：地图数据" + "  packNO 0 当前数据传输完成" + mRobotMapApi.getMapHeadId());
                    // The finished payload is parsed with the same command and mode as the stored
                    // map in initMapData.
                    mRobotMapApi.parseMapData(4016, binaryBean.getBinaryData(), 1);
                    // The order's rooms are selected on this map, as on the stored one.
                    updateRoomSelect();

                    // One second later the map relocates and the dialog closes, unless
                    // ButtonUtil's two-second check returns true for this fixed key.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ButtonUtil.getInstance().isFastTwoSecond(353415)) {
                                mRobotMapApi.reLocation();
                                dismissLoadingDialog();
                            }
                        }
                    }, 1000L);


                }
                break;
            case PACK_TYPE_ROBOT_LOCATION_DATA:
                Log.i(TAG, "MainHomePresenter onBinaryCallBack== binary:  packType  0：机器人位置信息" + "type_1=" + binaryDataTypes[1]);
                break;
        }

    }

    /**
     * The status, movement and AI-object callbacks are required by the listener interfaces but
     * have no effect on this screen.
     */
    @Override
    public void onStatusListener(StatusInfo statusInfo) {

    }

    @Override
    public void onMoveUpdate(List<AIObjectBean> list) {

    }

    @Override
    public void onObjectList(List<AIObjectBean> list, int mapIndex) {

    }

    @Override
    public void onFirstCleanListener() {

    }

    @Override
    public void onObjectClick(AIObjectBean aiObjectBean) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.plan_map_save_iv: {
                clickSelectRoomDone();
                break;
            }
            case R.id.ll_suction_quiet: {
                // Suction keeps the same 0 to 3 value in the field and in the view position.
                suctionStatus = 0;
                setSuctionStatus(0);
                break;
            }
            case R.id.ll_home_mode_normal: {
                suctionStatus = 1;
                setSuctionStatus(1);
                break;
            }
            case R.id.ll_mid_range: {
                suctionStatus = 2;
                setSuctionStatus(2);
                break;
            }
            case R.id.ll_suction_strong: {
                suctionStatus = 3;
                setSuctionStatus(3);
                break;
            }
            case R.id.ll_frist_gear: {
                // The water field stores 11 to 13 while the view takes positions 0 to 2. For
                // example, the second gear stores 12 and highlights position 1.
                gearStatus = 11;
                setGearStatus(0);
                break;
            }
            case R.id.ll_Second_gear: {
                gearStatus = 12;
                setGearStatus(1);
                break;
            }
            case R.id.ll_third_gear: {
                gearStatus = 13;
                setGearStatus(2);
                break;
            }
            case R.id.ll_clean_num1:
                // The pass count is restyled directly here and has no separate helper method.
                twiceClean = 0;
                tvCleanNumText.setText(getResources().getString(R.string.Cleaning_times_num1));
                mIvlCleanNum1.setImageResource(R.drawable.clean_num1);
                mIvlCleanNum2.setImageResource(R.drawable.clean_num2_gray);
                mSweepOneTime.setTextColor(getResources().getColor(R.color.theme_blue));
                mSweepTwoTime.setTextColor(getResources().getColor(R.color.text_gray));
                break;
            case R.id.ll_clean_num2:
                twiceClean = 1;
                tvCleanNumText.setText(getResources().getString(R.string.Cleaning_times_num2));
                mIvlCleanNum1.setImageResource(R.drawable.clean_num1_gray);
                mIvlCleanNum2.setImageResource(R.drawable.clean_num2);
                mSweepOneTime.setTextColor(getResources().getColor(R.color.text_gray));
                mSweepTwoTime.setTextColor(getResources().getColor(R.color.theme_blue));
                break;
            case R.id.ll_sweep_floor:
                // Changing the sweep mode also changes which of the suction and water rows can be
                // clicked.
                sweepClean = 0;
                setSweepStatus(0);
                break;
            case R.id.ll_mopping:
                sweepClean = 1;
                setSweepStatus(1);
                break;
            case R.id.ll_single_drag:
                sweepClean = 2;
                setSweepStatus(2);
                break;
        }
    }

    /**
     * Mode value that initMap passes to setCurrentCleanMode.
     */
    private static final int CLEAN_MODE_PLAN_SELECT = 28;

    /**
     * Every option is first reset to grey and then only the chosen one is highlighted; the one-pass
     * label keeps the pass count's colour. Mode 0 blocks the water gears, mode 2 blocks suction,
     * and mode 1 leaves both usable.
     */
    private void setSweepStatus(int position) {
        mSweepMopText.setTextColor(getResources().getColor(R.color.text_gray));
        sweep_mop_text.setTextColor(getResources().getColor(R.color.text_gray));
        sweep_Single_drag_text.setTextColor(getResources().getColor(R.color.text_gray));
        mIvSweepMop.setImageResource(R.drawable.mop_grey);
        mIvSweepMopping.setImageResource(R.drawable.moping_grey);
        mIvSweepDrag.setImageResource(R.drawable.simple_drag_grey);
        mSweepOneTime.setTextColor(getResources().getColor(twiceClean == 0 ? R.color.theme_blue : R.color.text_gray));
        // Any position other than 0 to 2 leaves every option grey and keeps the earlier
        // clickability.
        switch (position) {
            case 0:
                mTvMopShowStatus.setText(getResources().getString(R.string.sweep_floor));
                mSweepMopText.setTextColor(getResources().getColor(R.color.theme_blue));
                setSweepAble();
                break;
            case 1:
                mTvMopShowStatus.setText(getResources().getString(R.string.moping));
                sweep_mop_text.setTextColor(getResources().getColor(R.color.theme_blue));
                setAllMopAble();
                break;
            case 2:
                mTvMopShowStatus.setText(getResources().getString(R.string.Single_drag));
                sweep_Single_drag_text.setTextColor(getResources().getColor(R.color.theme_blue));
                setDragAble();
                break;
        }


    }

    /**
     * Sweep only: the water row is dimmed to 0.2 alpha and its gear buttons stop taking clicks.
     * gearStatus keeps its last value and is still saved with each room.
     */
    private void setSweepAble() {
        mIvSweepMop.setImageResource(R.drawable.mop);
        mIvSweepDrag.setImageResource(R.drawable.simple_drag_grey);
        mIvSweepMopping.setImageResource(R.drawable.moping_grey);
        llWaterButton.setAlpha(0.2f);
        llPowedButton.setAlpha(1.0f);
        mLFristGear.setClickable(false);
        mLSecondGear.setClickable(false);
        mLThirdGear.setClickable(false);
        mLlSuctionQuiet.setClickable(true);
        mLlHomeModeNormal.setClickable(true);
        mLlMidRange.setClickable(true);
        mLlSuctionStrong.setClickable(true);
    }

    /**
     * Single drag: the suction row is dimmed and locked, while the gears stay usable.
     * suctionStatus keeps its last value and is still saved.
     */
    private void setDragAble() {
        mIvSweepMop.setImageResource(R.drawable.mop_grey);
        mIvSweepDrag.setImageResource(R.drawable.simple_drag);
        mIvSweepMopping.setImageResource(R.drawable.moping_grey);
        llPowedButton.setAlpha(0.2f);
        llWaterButton.setAlpha(1.0f);
        mLlSuctionQuiet.setClickable(false);
        mLlHomeModeNormal.setClickable(false);
        mLlMidRange.setClickable(false);
        mLlSuctionStrong.setClickable(false);
        mLFristGear.setClickable(true);
        mLSecondGear.setClickable(true);
        mLThirdGear.setClickable(true);

    }

    /**
     * Sweep plus mop: both rows are fully opaque and every suction and gear button takes clicks.
     */
    private void setAllMopAble() {
        mIvSweepMop.setImageResource(R.drawable.mop_grey);
        mIvSweepDrag.setImageResource(R.drawable.simple_drag_grey);
        mIvSweepMopping.setImageResource(R.drawable.mopping);
        llPowedButton.setAlpha(1.0f);
        llWaterButton.setAlpha(1.0f);
        mLlSuctionQuiet.setClickable(true);
        mLlHomeModeNormal.setClickable(true);
        mLlMidRange.setClickable(true);
        mLlSuctionStrong.setClickable(true);
        mLFristGear.setClickable(true);
        mLSecondGear.setClickable(true);
        mLThirdGear.setClickable(true);
    }

    /**
     * Greys all four suction options, then highlights the chosen one and shows its label in
     * tvSuctionMopping.
     */
    private void setSuctionStatus(int position) {
        suction_quiet_text.setTextColor(getResources().getColor(R.color.text_gray));
        suction_normal_text.setTextColor(getResources().getColor(R.color.text_gray));
        suction_range_text.setTextColor(getResources().getColor(R.color.text_gray));
        suction_strong_text.setTextColor(getResources().getColor(R.color.text_gray));
        mIvSuctionQuiet.setImageResource(R.drawable.home_quiet_grey);
        mIvSuctionNormal.setImageResource(R.drawable.home_normal_grey);
        mIvSuctionRange.setImageResource(R.drawable.mid_range_grey);
        mIvSuctionStrong.setImageResource(R.drawable.suction_strong_grey);
        switch (position) {
            case 0:
                suction_quiet_text.setTextColor(getResources().getColor(R.color.theme_blue));
                mIvSuctionQuiet.setImageResource(R.drawable.home_quiet);
                tvSuctionMopping.setText(getResources().getString(R.string.suction_quiet));
                break;
            case 1:
                suction_normal_text.setTextColor(getResources().getColor(R.color.theme_blue));
                mIvSuctionNormal.setImageResource(R.drawable.home_normal);
                tvSuctionMopping.setText(getResources().getString(R.string.home_mode_normal));
                break;
            case 2:
                suction_range_text.setTextColor(getResources().getColor(R.color.theme_blue));
                mIvSuctionRange.setImageResource(R.drawable.mid_range);
                tvSuctionMopping.setText(getResources().getString(R.string.mid_range));
                break;
            case 3:
                suction_strong_text.setTextColor(getResources().getColor(R.color.theme_blue));
                mIvSuctionStrong.setImageResource(R.drawable.suction_strong);
                tvSuctionMopping.setText(getResources().getString(R.string.suction_strong));
                break;
        }
    }

    /**
     * Takes a view position from 0 to 2, not the stored 11 to 13. The chosen gear's label is shown
     * in tvWaterStatus.
     */
    private void setGearStatus(int position) {
        frist_gear_text.setTextColor(getResources().getColor(R.color.text_gray));
        second_gear_text.setTextColor(getResources().getColor(R.color.text_gray));
        third_gear_text.setTextColor(getResources().getColor(R.color.text_gray));
        mIvFristGear.setImageResource(R.drawable.first_gear_grey);
        mIvSecondGear.setImageResource(R.drawable.second_gear_grey);
        mIvThirdGear.setImageResource(R.drawable.third_gear_grey);
        switch (position) {
            case 0:
                frist_gear_text.setTextColor(getResources().getColor(R.color.theme_blue));
                tvWaterStatus.setText(getResources().getString(R.string.frist_gear));
                mIvFristGear.setImageResource(R.drawable.first_gear);

                break;
            case 1:
                second_gear_text.setTextColor(getResources().getColor(R.color.theme_blue));
                tvWaterStatus.setText(getResources().getString(R.string.Second_gear));
                mIvSecondGear.setImageResource(R.drawable.second_gear);

                break;
            case 2:
                third_gear_text.setTextColor(getResources().getColor(R.color.theme_blue));
                tvWaterStatus.setText(getResources().getString(R.string.third_gear));
                mIvThirdGear.setImageResource(R.drawable.third_gear);

                break;
        }
    }

    /**
     * 这个函数是用来设置清扫模式的参数值
     *
     * @param fun   类型 ，清扫，吸尘 ，水量， 清扫次数
     * @param value 当前位置
     */
    private void setCleanPreference(int fun, int value) {
        // Passes fun and value unchanged to setDevicePreference for the current device id.
        LogUtils.i("Robot", "setCleanPreference -> value : " + value + ", type : " + fun);
        RobotApplication.getMasterRequest().setDevicePreference(AppCache.did, fun, value);
    }

    @Override
    public void onPushMessage(String type, String val) {
        super.onPushMessage(type, val);

        try {
            // Only "status" pushes are handled, and only until cutMapId is latched.
            if (TextUtils.equals("status", type)) {
                if (cutMapId) return;
                JSONObject jsonObject = new JSONObject(val);
                if ((int) jsonObject.get("did") != AppCache.did) return;

                // optInt gives 0 when map_head_id is missing. The memory map request below is
                // still sent in that case, but only a positive id sets the latch.
                mapHeadId = jsonObject.optInt("map_head_id");
                RobotApplication.getMasterRequest().getAllMemoryMapByID(mapHeadId, AppCache.did);


                if (mapHeadId > 0) {
                    cutMapId = true;
                }
                Gson gson = new Gson();
                // Parsed only to check for null; the parsed status is not used afterwards.
                DeviceCurrentStatus currentStatus = gson.fromJson(val, DeviceCurrentStatus.class);
                if (currentStatus == null) return;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMemoryMapList(ArrayList<MemoryMap> arrayList) {
        // Reads each map's head id but keeps none of them.
        for (MemoryMap memoryMap : arrayList) {
            memoryMap.getMapHeadInfo().getMapHeadId();
        }
    }

    /**
     * The plan-list and room-enable callbacks are left empty on this screen.
     */
    @Override
    public void onUpdateMapList(List<CleanPlanInfo.MapInfo> mapList) {

    }

    @Override
    public void onRoomEnableInfo(int mapId, int roomId, HashSet<Byte> type) {

    }

    @Override
    public void onRoomEnableNotInfo() {

    }

    @Override
    public void onUpdateCleanPlanList(int oldPos, List<CleanPlanInfo.RoomCleanPlan> list) {

    }

    private void setRoomSelect(byte roomId, boolean select) {
        LogUtils.i(TAG, "setRoomSelect roomId : " + roomId + ", select : " + select);
        // Without plan info, or with an empty room list, the call neither changes any room's clean
        // state nor changes mSelectRoomList.
        CleanPlanInfo cleanPlanInfo = mRobotMapApi.getCleanPlanInfo();
        if (cleanPlanInfo == null) {
            return;
        }
        List<CleanPlanInfo.CleanRoom> roomList = cleanPlanInfo.getCleanRoomList();

        if (roomList == null || roomList.isEmpty()) {
            return;
        }
        for (CleanPlanInfo.CleanRoom room : roomList) {
            if (room.getRoomId() == roomId) {
                // The clean state is 1 for selected and 0 for not selected, and it is set on every
                // room in the plan list that has this id.
                room.setCleanState((byte) (select ? 1 : 0));
                if (select) {
                    // The id is boxed as an Integer so that contains compares values. Re-selecting
                    // an already selected room adds nothing.
                    if (!mSelectRoomList.contains((int) roomId)) {
                        mSelectRoomList.add(Integer.valueOf(roomId));
                    }
                } else {
                    // Since adds skip ids that are already present, at most one entry matches.
                    // Removing it inside the loop therefore skips no other match.
                    for (int i = 0; i < mSelectRoomList.size(); i++) {
                        if (mSelectRoomList.get(i) == roomId) {
                            mSelectRoomList.remove(i);
                        }
                    }
                }
            }
        }
        LogUtils.i(TAG, "setRoomSelect mRoomSelectList : " + mSelectRoomList);
    }

    private void clickSelectRoomDone() {
        // Saving needs at least one selected room; with none, a toast is shown and the screen
        // stays open.
        if (mSelectRoomList == null) return;
        Log.i(TAG, "onClick: clickSelectRoomDone---->>> " + mSelectRoomList);
        if (mSelectRoomList.size() < 1) {
            RobotToast.getInstance(this).show(mContext.getString(R.string.clean_plan_one_area));
            return;
        }

        CleanPlanInfo cleanPlanInfo = mRobotMapApi.getCleanPlanInfo();
        if (cleanPlanInfo == null) {
            return;
        }
        List<CleanPlanInfo.CleanRoom> roomList = cleanPlanInfo.getCleanRoomList();
        Log.i(TAG, "clickSelectRoomDone: --->>> " + roomList);

        List<SubscribeTask6090.DataBean.CleanOrder.RoomPer> tempRoomPer = new ArrayList<>();
        List<SubscribeTask6090.DataBean.CleanOrder.RoomPer> roomPers = BaseActivity.mOrderExtInfo.getRoomPer();

        Log.e(TAG, "clickSelectRoomDone: tempList--<<" + roomPers);
        if (mSelectRoomList.size() > 0) {
            AIRelationInfo mAIRelationInfo = mRobotMapApi.getAIRelationInfo();
            Log.i(TAG, "clickSelectRoomDone:aiRelationInfo  " + mAIRelationInfo);
            List<AIRelationInfo.RoomTypeRef> mRoomTypeRefList =
                    mAIRelationInfo != null ? mAIRelationInfo.getmRoomTypeRefList() : null;
            // The plan's rooms are walked in map order, and selected ids that are not in the plan
            // list are dropped. Each match gets the same four option values taken from the fields.
            for (int i = 0; i < roomList.size(); i++) {
                for (int j = 0; j < mSelectRoomList.size(); j++) {
                    if (roomList.get(i).getRoomId() == mSelectRoomList.get(j)) {
                        SubscribeTask6090.DataBean.CleanOrder.RoomPer selectedRoom = new SubscribeTask6090.DataBean.CleanOrder.RoomPer();
                        selectedRoom.setRoom_id(roomList.get(i).getRoomId());
                        selectedRoom.setRoom_name(roomList.get(i).getCleanName());
                        selectedRoom.setSweep_mode(sweepClean);
                        selectedRoom.setTwiceclean(twiceClean);
                        selectedRoom.setWaterlevel(gearStatus);
                        selectedRoom.setWindpower(suctionStatus);
                        LogUtils.d(TAG, "ttt_sweepClean--->" + sweepClean);
                        if (mAIRelationInfo != null && mRoomTypeRefList != null) {
                            for (AIRelationInfo.RoomTypeRef mRoomTypeRef : mRoomTypeRefList) {
                                // The first relation entry with the same room id gives the type.
                                // With no relation info, the type id is left unset.
                                if (mSelectRoomList.get(j) == mRoomTypeRef.getRoom_id()) {
                                    selectedRoom.setRoomTypeId(mRoomTypeRef.getRoom_type_id());
                                    break;
                                }
                            }
                        }

                        //往数组第一个位置添加数据
                        tempRoomPer.add(0, selectedRoom);

                    }

                }
            }
            // Replaces the order's whole room list, so rooms that are not selected are removed
            // from the order.
            BaseActivity.mOrderExtInfo.setRoomPer(tempRoomPer);
        } else {
            BaseActivity.mOrderExtInfo.setRoomPer(roomPers);
        }
        Log.e(TAG, "clickSelectRoomDone: --<<" + BaseActivity.mOrderExtInfo.getRoomPer());
        Intent intent = new Intent();
        intent.putExtra("Position", mCurrentPosition);
        // Result code 1 carries the "Position" extra back to the caller before the screen closes.
        setResult(1, intent);
        finish();
    }
}
