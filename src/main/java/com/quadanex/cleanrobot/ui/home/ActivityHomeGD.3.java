package com.quadanex.cleanrobot.ui.home;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.ModeAdapter;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.ModeInfo;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.OnConnectedListener;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.cleanrobot.utils.WorkMode;
import com.quadanex.robotsdk.conn.DeviceCurrentStatus;
import com.quadanex.robotsdk.utils.SharedPrefUtil;
import com.mivevo.bean.MapInfo;
import com.mivevo.crl200gd.map.MapApi;
import com.mivevo.crl200gd.map.MapView;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityHomeGD extends HomeBaseActivity implements NetChangeBroadcast.NetEvent, GlobalView.RoomListener, OnConnectedListener {

    private WeakHandler mHandler;
    //开始刷新时间
    private long mRecTime;
    private TextView mRealTimePKIdTv;
    private TextView mGloblePkIdTv;
    private TextView mRealGloblePkIdTv;
    private TextView mLocalPKIdTv;
    private TextView mBreakCountPKIdTv;
    private TextView mBreakMinPKIdTv;
    private TextView     mTvDevStateLog;
    private String       mLovText;

    private Timer mGetMapTimer;
    private TimerTask mTask;
    private int mTaskId;
    private int mPreFaultCode;
    private boolean isOpenLog;
    //用于判断是否初次加载地图缓存
    private boolean isFirstLoadCacheMap;

    private boolean mVoiceEnabled;
    private String mQuietTime;
    private int mQuietStartTime;
    private int mQuietEndTime;
    private boolean mFirstStartDevice;

    //底部按钮图
    private List<ModeInfo> mCleanModeList;
    private ModeAdapter mCleanModeAdapter;
    //风机档位
    private List<ModeInfo> mPowerModeList;
    //水箱吐水量
    private List<ModeInfo> mWaterModeList;
    //指令下发对应的position
    private SparseIntArray mModeIndexMap;
    //选中的清扫模式
    private int mCurrentMode;
    //电量
    private TextView mBatteryText;
    //清扫面积
    private TextView mCleanAreaText;
    //清扫时间
    private TextView mCleanTimeText;
    //充电动画
    private LottieAnimationView mChargeGifView;
    //地图
    private FrameLayout mHomeMapLayout;
    //控制灰色地图覆盖
    private RelativeLayout mNoMapLayout;
    private String preAssetName;

    //有新版本提示
    private ImageView mNewVersionImage;

    /**
     * mNewVersionImage must already be bound before this runs.
     */
    private void initData() {
        SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietEnable", 1);
        mQuietStartTime = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietStart", 22 * 60);
        mQuietEndTime = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "quietEnd", 7 * 60);

        int voiceMode = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "voiceMode", 1);
        SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "ecoMode", 2);
        int newVersion = SharedPreferenceUtil.getFromCache(mContext, "cleanRobot", "newVersion", 0);
        mVoiceEnabled = voiceMode == 1;
        if (newVersion > 0) {
            mNewVersionImage.setVisibility(View.VISIBLE);
        } else {
            mNewVersionImage.setVisibility(View.GONE);
        }

        // Start and end are minutes since midnight, e.g. 1320 and 420 give "22:00-7:00"; only the
        // minutes are zero-padded.
        mQuietTime = String.valueOf(mQuietStartTime / 60) + ":" + String.format("%02d", mQuietStartTime % 60) + "-" + String.valueOf(mQuietEndTime / 60) + ":" + String.format("%02d", mQuietEndTime % 60);

        // mFirstStartDevice is cleared first, so the upgrade dialog is shown at most once per
        // connection start.
        if (newVersion > 0 && mFirstStartDevice) {
            //首次连接成功，发现新版本提示升级,弹出提示框
            mFirstStartDevice = false;
            showDeviceUpgradeDialog();
        }
    }

    /**
     * mHomeMapLayout and mHandler must exist before this runs; the map view is added as a new
     * child on every call.
     */
    private void initMap() {
        // 添加地图
        MapView mapView = new MapView(this);
        mHomeMapLayout.addView(mapView);
        boolean isBeau = SharedPreferenceUtil.getFromCache(this, "beau_map", "beau_map", false);
        mMapApi = new MapApi(mapView, isBeau);
        mMapApi.setBackgroundNull();

        //加载缓存地图 和 缓存的充电桩位置
        final int[] cacheGlobal = (int[]) SerializUtil.derializObject(mContext, "globalMap");
        // An empty or missing cache skips drawing and skips the charging position request.
        if (cacheGlobal != null && cacheGlobal.length > 0) {
            LogUtils.i("Robot/ActivityHomeGD", "updateGlobalMap cacheGlobal : " + cacheGlobal.length);
            mMapApi.mapPackData(cacheGlobal, true);
            //获取最新的充电桩位置
            RobotApplication.getMasterCaller().GetChargingPosition(AppCache.produceType.getName(), AppCache.did);
        }
        final int[] chargePos = (int[]) SerializUtil.derializObject(mContext, "globalMapChargePos");
        if (chargePos != null && chargePos.length > 0) {
            LogUtils.i("Robot/ActivityHomeGD", "updateGlobalMap cacheGlobal :" + chargePos[0]);
            //延时5秒更新充电桩位置
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMapApi.updateChargePos(chargePos[0], chargePos[1]);
                }
            }, 5000);
        }
        mMapApi.setAllMapListener(new MapApi.AllMapListener() {
            @Override
            public void onGetMaxPointPKID(final long pkId) {
                mRealTimePKIdTv.setText("" + pkId);
            }
        });
    }

    private void startCleanGif(String assetName) {
        // The animation is cancelled only when the asset changes; the same asset keeps playing,
        // and the block below skips restarting it.
        if (!TextUtils.equals(preAssetName, assetName)) {
            //重置动画
            mChargeGifView.cancelAnimation();
        }
        //重置地图数据
        mMapApi.resetMap();
        mNoMapLayout.setVisibility(View.VISIBLE);

        if (!mChargeGifView.isAnimating()) {
            preAssetName = assetName;
            //开始播放动画
            mChargeGifView.setImageAssetsFolder("images/");
            mChargeGifView.setAnimation(assetName + ".json");
            mChargeGifView.loop(true);
            mChargeGifView.playAnimation();
            mChargeGifView.setVisibility(View.VISIBLE);
        }
    }

    private void cancleCleanGif() {
        mChargeGifView.cancelAnimation();
        mChargeGifView.setVisibility(View.GONE);
    }

    private void initCleanMode() {
        mCleanModeList = new ArrayList<>();
        // The three arrays are parallel and must keep the same length and order: manual, edge,
        // spot, schedule, records.
        int[] disableImages = new int[]{R.drawable.home_manual, R.drawable.home_edges, R.drawable.home_spot_gray, R.drawable.home_schedule, R.drawable.home_records};
        int[] enableImages = new int[]{R.drawable.home_manual, R.drawable.home_edges_enabled, R.drawable.home_spot, R.drawable.home_schedule, R.drawable.home_records};
        int[] texts = new int[]{R.string.home_mode_manual, R.string.home_mode_edge, R.string.home_mode_spot, R.string.home_mode_schedule, R.string.home_mode_records};
        for (int i = 0; i < disableImages.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setDisableImageResId(disableImages[i]);
            modeInfo.setEnableImageResId(enableImages[i]);
            modeInfo.setTextResId(texts[i]);
            modeInfo.setEnable(false);
            mCleanModeList.add(modeInfo);
        }
        mCleanModeAdapter = new ModeAdapter(this, mCleanModeList);
    }

    private void initPowerMode() {
        mPowerModeList = new ArrayList<>();
        int[] texts = new int[]{R.string.home_mode_close, R.string.home_mode_eco, R.string.home_mode_normal, R.string.home_mode_turbo};
        for (int i = 0; i < texts.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setTextResId(texts[i]);
            modeInfo.setEnable(false);
            mPowerModeList.add(modeInfo);
        }
        // Entry 2 (normal) is the default fan level until a status arrives.
        mPowerModeList.get(2).setEnable(true);
    }

    private void initWaterMode() {
        mWaterModeList = new ArrayList<>();
        int[] texts = new int[]{R.string.home_mode_water_close, R.string.home_mode_water_low, R.string.home_mode_water_medium, R.string.home_mode_water_high};
        for (int i = 0; i < texts.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setTextResId(texts[i]);
            modeInfo.setEnable(false);
            mWaterModeList.add(modeInfo);
        }
        // Entry 1 (low) is the default water level until a status arrives.
        mWaterModeList.get(1).setEnable(true);
    }

    private void initDeviceType() {
        // Maps command codes 0, 1, 2, 20 and 21 to positions 0..4 of mCleanModeList.
        mModeIndexMap = new SparseIntArray();
        mModeIndexMap.put(0, 0);
        mModeIndexMap.put(1, 1);
        mModeIndexMap.put(2, 2);
        mModeIndexMap.put(20, 3);
        mModeIndexMap.put(21, 4);
    }

    //机器状态回调
    private void refreshStatus(final DeviceCurrentStatus result) {
        Log.i("Robot/ActivityHomeGD", "refreshStatus:   " + result.getDid() + " ,AppCache.did: " + AppCache.did);
        // 判断是否是正在连接手机的设备
        if (result.getDid() != AppCache.did) {
            return;
        }
        mMapApi.getIsReset();
        WorkMode workMode = WorkMode.valueOf(result.getWorkMode());
        Log.i("Robot/ActivityHomeGD", "refreshStatusOfRobot====" + RobotStatus.getInstance().workMode + "<----->" + workMode);
        //是否有切模式
        if (RobotStatus.getInstance().workMode != workMode) {
            //切换模式时，获取最新的充电桩位置
            RobotApplication.getMasterCaller().GetChargingPosition(AppCache.produceType.getName(), AppCache.did);
        }
        //是否在充电模式
        if (result.getChargeStatus() == 1 || result.getChargeStatus() == 2) {
            //复位机器人位置图标到充电桩
            mMapApi.updateChargePos(60, 60);
            mMapApi.checkPoseToChargeBase();
        }
        //任务切换时重置日志显示
        if (mTaskId != result.getTaskId() && isOpenLog) {
            mGloblePkIdTv.setText("0");
            mRealGloblePkIdTv.setText("0");
            mRealTimePKIdTv.setText("0");
            mLocalPKIdTv.setText("0");
            mBreakMinPKIdTv.setText("0");
            mBreakCountPKIdTv.setText("0");
        }
        LogUtils.i("Robot/ActivityHomeGD", "---99-->refreshStatus -> workMode : " + RobotStatus.getInstance().workMode + "->" + result.getWorkMode()
                + ", mCurrentMode : " + mCurrentMode);
        long difTime = System.currentTimeMillis() - mRecTime;
        // The first status only records the time; map fetching and the timer logic start from the
        // second status on.
        if (mRecTime == 0) {
            mRecTime = System.currentTimeMillis();
        } else {
            Log.i("Robot/ActivityHomeGD", "getGlobalMapData-->>>> difTime : " + difTime + " ," + mRecTime);
            // Leaving IDLE for any other mode requests a fresh sweeping map.
            if (RobotStatus.getInstance().workMode == WorkMode.IDLE && RobotStatus.getInstance().workMode != workMode) {
                RobotApplication.getMasterCaller().GetSweepingInfoMap(AppCache.did, SharedPrefUtil.getFromCache(this, "user_info", "token"));
            } else {
                Log.i("Robot/ActivityHomeGD", "getGlobalMapData-->>>> difTime RobotStatus.getInstance().workMode: " + RobotStatus.getInstance().workMode + " ,workMode  " + result.getWorkMode() + " , " + result.getTaskId());
                mRecTime = System.currentTimeMillis();
            }

            // This also runs without a mode change while no map timer exists, so the timer can be
            // started again.
            if (RobotStatus.getInstance().workMode != workMode || mGetMapTimer == null) {
                if (workMode == WorkMode.AUTO) {//切换到智能清扫模式
                    if (RobotStatus.getInstance().workMode == WorkMode.IDLE) {
                        Log.i("Robot/ActivityHomeGD", "---99-->空闲切全局，清图");
                        mMapApi.resetMapData();
                    }

                    // Started only when no task exists, so repeated AUTO statuses do not create a
                    // second timer.
                    if (mTask == null) {//通过开启定时器获取全图数据
                        Log.i("Robot/ActivityHomeGD", "---99-->开始定时去获取全图");
                        getGlobalMapData(2, false);
                    }
                }//定点、延边、主动回充模式切换到这三种模式时，触发清图，播放gif
                else if (workMode == WorkMode.CORNERS_CLEAN || workMode == WorkMode.FIX_POINT || workMode == WorkMode.GO_HOME) {
                    Log.i("Robot/ActivityHomeGD", "---99-->模式切换到延边、定点、主动回充，触发清图，播放gif");
                    mMapApi.resetMapData();
                } else {
                    //清除全图定时定时器
                    cancelGetMapTimer();
                }
            }
        }
        // Stored after the check above, so the log fields reset only when the task id differs from
        // the previous status.
        mTaskId = result.getTaskId();
        //更新机器人状态
        RobotStatus.getInstance().update(result);
        //初次加载且当前为Idle时获取地图
        if (RobotStatus.getInstance().workMode == WorkMode.IDLE && isFirstLoadCacheMap) {
            RobotApplication.getMasterCaller().GetSweepingInfoMap(AppCache.did, SharedPrefUtil.getFromCache(this, "user_info", "token"));
        }
        //获取充电桩位置，由自动返回数据后，进行地图更新
        if (RobotStatus.getInstance().workMode == WorkMode.AUTO && isFirstLoadCacheMap) {
            RobotApplication.getMasterCaller().GetChargingPosition(AppCache.produceType.getName(), AppCache.did);
        }
        //获取地图缓存，只进行一次
        if (isFirstLoadCacheMap) {
            Log.e("Robot/ActivityHomeGD", "获取地图缓存工作状态0:" + RobotStatus.getInstance().workMode);
            if (RobotStatus.getInstance().workMode == WorkMode.AUTO || RobotStatus.getInstance().workMode == WorkMode.AUTO_PAUSE) {
                //获取缓存
                List<Integer> mapdata = (List<Integer>) SharedPreferenceUtil.readObject(ActivityHomeGD.this, AppCache.produceType.getName(), AppCache.devsn);
                Log.e("Robot/ActivityHomeGD", "获取地图缓存工作状态1:" + mapdata);
                // 14400 entries are treated as a 120 x 120 grid with radio 0.25; any larger list
                // is treated as 300 x 300 with radio 0.1.
                if (mapdata != null && mapdata.size() >= 14400) {
                    Log.e("Robot/ActivityHomeGD", "获取地图缓存工作状态2:" + mapdata.size());
                    MapInfo mapInfo = new MapInfo();
                    if (mapdata.size() == 14400) {
                        mapInfo.setPixelWidth(120);
                        mapInfo.setPixelHeight(120);
                        mapInfo.setRadio(0.25);
                    } else {
                        mapInfo.setPixelWidth(300);
                        mapInfo.setPixelHeight(300);
                        mapInfo.setRadio(0.1f);
                    }
                    MapInfo.setMapInfo(mapInfo);

                    // The cached map is drawn only while chargeStatus is 0.
                    if (RobotStatus.getInstance().chargeStatus == 0) {
                        mMapApi.setMapWidthAndHeight(MapInfo.getMapInfo());
                        mMapApi.updateMapData(mapdata);
                    }
                }
            }
            //第一次请求更新过就不用再更新了
            isFirstLoadCacheMap = false;
        }
        //显示faultCode
        handleWarn(RobotStatus.getInstance().type, RobotStatus.getInstance().faultCode);
        setButtonEnable();
        //更新模式UI
        refreshWorkMode();
        //更新电池电量
        updateBatteryView();
        //更新风机档位信息
        showFanAndWaterPower(RobotStatus.getInstance().cleanPerference, RobotStatus.getInstance().waterlevel);
        //更新清扫时间和面积
        refreshTimeArea();
        //使用Log
        if (isOpenLog) {
            mLovText = RobotStatus.getInstance().description();
            mTvDevStateLog.setText(mLovText);
        }
    }


    private boolean isNeedGetGlobalMapData() {
        // With either of these previous fault codes the global map is not fetched, whatever the
        // work mode.
        if (mPreFaultCode == 2110 || mPreFaultCode == 2108) {
            //这两个错误码不获取全图
            return false;
        }
        return RobotStatus.getInstance().workMode.isNeedGetGlobalMapData();
    }

    private void updateBatteryView() {
        // Only chargeStatus 1 enables the charge button, while the map reset above also treats 2
        // as charging.
        if (RobotStatus.getInstance().chargeStatus == 1) {
            setChargeButton(true);
        } else {
            setChargeButton(false);
        }

        Log.i("info", "mBatterySize==" + RobotStatus.getInstance().battary);
        if (RobotStatus.getInstance().battary >= 100) {
            mBatteryText.setText(String.valueOf(RobotStatus.getInstance().battary - 100));
        } else {
            // Values of 100 and up are shown minus 100; lower values are scaled by 100/4 with
            // integer math, e.g. 3 gives 300 / 4 = 75 and 101 gives 1.
            mBatteryText.setText(String.valueOf(RobotStatus.getInstance().battary * 100 / 4));
        }
    }

    //更新风机档位和水量信息
    private void showFanAndWaterPower(int cleanPerference, int waterCheck) {
        // cleanPerference 1..4 maps to power entries 0..3 and waterlevel 11..14 to water entries
        // 0..3, e.g. 3 selects normal and 12 selects low; anything else falls back to entry 0.
        int definedFanCfg = cleanPerference - 1;
        if (definedFanCfg < 0 || definedFanCfg > mPowerModeList.size() - 1) {
            definedFanCfg = 0;
        }
        int definedWaterCfg = waterCheck - 11;
        if (definedWaterCfg < 0 || definedWaterCfg > mWaterModeList.size() - 1) {
            definedWaterCfg = 0;
        }

        // All entries are cleared before one is set, so exactly one fan level and one water level
        // are enabled.
        for (ModeInfo modeInfo : mPowerModeList) {
            modeInfo.setEnable(false);
        }
        mPowerModeList.get(definedFanCfg).setEnable(true);

        for (ModeInfo modeInfo : mWaterModeList) {
            modeInfo.setEnable(false);
        }
        mWaterModeList.get(definedWaterCfg).setEnable(true);
    }

    //清扫面积和时间更新
    private void refreshTimeArea() {
        // Key 55 is never put into mModeIndexMap, so SparseIntArray.get returns its default 0 and
        // this toggles entry 0 of mCleanModeList on repeatClean > 0.
        mCleanModeList.get(mModeIndexMap.get(55)).setEnable(RobotStatus.getInstance().repeatClean > 0);
        // Clean time is zero-padded to two digits, e.g. 5 shows as "05".
        mCleanTimeText.setText(String.format("%02d", RobotStatus.getInstance().cleanTime));
        DecimalFormat df = new DecimalFormat("#.0");
        String mm = df.format(RobotStatus.getInstance().cleanSize * 0.01);
        // The "#.0" pattern drops the leading zero below 1, e.g. cleanSize 50 formats as ".5" and
        // is shown as "0.5"; 250 formats as "2.5" and is shown unchanged.
        if (RobotStatus.getInstance().cleanSize < 95) { //格式化结果缺少前导0，补上
            mCleanAreaText.setText(MessageFormat.format("0{0}", mm));
        } else {
            mCleanAreaText.setText(mm);
        }
    }
}
