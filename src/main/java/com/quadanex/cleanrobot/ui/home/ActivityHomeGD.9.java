package com.quadanex.cleanrobot.ui.home;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.MapManagePagerAdapter;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.bean.DeviceUpgradeInfo;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.dialog.RobotDialog;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceList;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.OnConnectedListener;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.RobotToast;
import com.quadanex.cleanrobot.utils.SerializUtil;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.cleanrobot.utils.Utils;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.cleanrobot.utils.WorkMode;
import com.quadanex.robotsdk.utils.Constants;
import com.mivevo.bean.CleanPlanInfo;
import com.mivevo.bean.MapInfo;
import com.mivevo.bean.MemoryMap;
import com.mivevo.crl200gd.map.PositionInfo;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.LogUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONObject;

public class ActivityHomeGD extends HomeBaseActivity implements NetChangeBroadcast.NetEvent, GlobalView.RoomListener, OnConnectedListener {
    private String[] mTopics;
    private MapManagePagerAdapter mMapPagerAdapter;
    private RobotDialog mFirstCleanDialog;
    private FrameLayout mHomeMapLayout;
    private TextView mTvLogInfo;
    private StringBuilder mLogText;
    private boolean isOpenLog = false;
    private NetChangeBroadcast mNetChangeBroadcast;
    private List<CleanPlanInfo.MapInfo> mMapList;
    private Set<Byte> mSelectRoomSet;
    private int mCurrentMode;
    private int mCurrentPosition;
    private ArrayList<MemoryMap> mMemoryMapList;
    private String mToken;
    private int mTaskId;
    private int getAllMapCount;
    private WeakHandler mHandler;
    int mCrlType;
    // 控制权流程
    private boolean mIsGetUpgradeVersion;
    private boolean mIsConfing;
    private int lockDeviceCount = 0;
    private boolean mIsStetTime;
    private int mLockTime;

    private void setMapPlanSelectResponseJava(String result) {
        try {
            JsonObject resultObj = new JsonParser().parse(result).getAsJsonObject();
            int resultInt = resultObj.get("result").getAsInt();
            if (resultInt == 0) {
                dismissLoadingDialog();
                if (mCrlType == 2) {
                    // mMapList and mMemoryMapList are index-aligned, so the same position must be
                    // removed from both before the pager is refreshed; mCrlType 2 is the only case
                    // that deletes here.
                    mMapList.remove(mCurrentPosition);
                    mMemoryMapList.remove(mCurrentPosition);
                    mMapPagerAdapter.notifyDataSetChanged();
                    // Once the last memory map is gone, the "memoryMap" cache file is deleted too,
                    // so an empty list is never reloaded from disk.
                    if (mMemoryMapList.size() < 1) {
                        SerializUtil.deleteCacheFile(mContext, "memoryMap");
                    }
                }
            }
            // The pending operation type is cleared whatever the result, so a failed reply does
            // not leave a delete armed for the next response; a parse exception skips this reset.
            mCrlType = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showExitModeTipDialog() {
        String tipText = "";
        switch (mCurrentMode) {
            case 1:
                tipText = getString(R.string.home_dialog_exit_mode_edge);
                break;
            case 2:
                tipText = getString(R.string.home_dialog_exit_mode_spot);
                break;
            case 10:
                tipText = getString(R.string.home_dialog_exit_mode_room);
                break;
            case 15:
                tipText = getString(R.string.home_dialog_exit_mode_spiral);
                break;
            case 16:
            case 111:
                tipText = getString(R.string.home_dialog_exit_mode_scrubbing);
                break;
            case 17:
                tipText = getString(R.string.home_dialog_exit_mode_edge);
                break;
            case 44:
                tipText = getString(R.string.home_dialog_exit_mode_area);
                break;
            default:
                // Any mode without an exit text shows no dialog at all.
                return;
        }
        new RobotDialog(ActivityHomeGD.this).builder()
                .setTitle(getString(R.string.note))
                .setMessage(tipText)
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelGetMapTimer();
                        stopClean(ActivityHomeGD.this);
                        // Only room mode (10) resets state after stopping: the work mode goes back
                        // to default, the mode becomes 11 and the room selection is emptied, so
                        // the next room clean starts with nothing selected.
                        if (mCurrentMode == 10) {
                            RobotStatus.getInstance().workMode = WorkMode.DEFAULT;
                            mCurrentMode = 11;
                            mSelectRoomSet.clear();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void dismissFirstCleanDialog() {
        if (mFirstCleanDialog != null && mFirstCleanDialog.isShowing()) {
            mFirstCleanDialog.dismiss();
        }
    }

    private void registerNetworkReceiver() {
        if (mNetChangeBroadcast == null) {
            mNetChangeBroadcast = new NetChangeBroadcast();
        }
        mNetChangeBroadcast.setNetEventListener(this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered for connectivity changes; the same receiver instance is reused across
        // registrations.
        registerReceiver(mNetChangeBroadcast, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        if (mNetChangeBroadcast != null) {
            // The listener is detached before unregistering, so a late broadcast cannot call back
            // into this screen.
            mNetChangeBroadcast.setNetEventListener(null);
            try {
                unregisterReceiver(mNetChangeBroadcast);
            } catch (IllegalArgumentException e) {
                LogUtils.e("Robot/ActivityHomeGD", "unregisterReceiver Exception", e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.i("Robot/ActivityHomeGD", "onBackPressed -> mCurrentMode : " + mCurrentMode + ", RobotStatus.getInstance().workMode : " + RobotStatus.getInstance().workMode);
        // While mIsConfing is set, back always returns to the device list and closes this screen,
        // whatever the cleaning mode.
        if (mIsConfing) {
            Intent intent = new Intent(ActivityHomeGD.this, ActivityDeviceList.class);
            startActivity(intent);
            finish();
            return;
        }
        switch (mCurrentMode) {
            // Back is swallowed entirely in modes 13 and 44, so those modes must be left some
            // other way.
            case 13:
            case 44:
                return;
            // These modes need confirmation first: back opens the stop dialog instead of leaving
            // the screen.
            case 1:
            case 2:
            case 10:
            case 111:
            case 15:
            case 16:
            case 17:
                showExitModeTipDialog();
                return;
            default:
                super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving runs on a worker thread after super.onStop(). The map list is saved only during
        // auto clean or auto pause; every other mode overwrites the entry for this product and
        // serial with null. In auto mode with no mMapApi, nothing is written and the old entry
        // stays.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 自动清扫或暂停时保存地图，其他模式保存空对象
                if (RobotStatus.getInstance().workMode == WorkMode.AUTO || RobotStatus.getInstance().workMode == WorkMode.AUTO_PAUSE) {
                    if (mMapApi != null) {
                        List<PositionInfo> positionInfoList = mMapApi.getAllMapList();
                        SharedPreferenceUtil.saveObject(ActivityHomeGD.this, AppCache.produceType.getName(), AppCache.devsn, positionInfoList);
                    }
                } else {
                    SharedPreferenceUtil.saveObject(ActivityHomeGD.this, AppCache.produceType.getName(), AppCache.devsn, null);
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        if (mHandler.hasMessages(8)) {
            mHandler.removeMessages(8);
        }
        if (mHandler.hasMessages(5)) {
            mHandler.removeMessages(5);
        }
        MapInfo.setMapInfo(null);
        RobotApplication.getMasterCaller().unsubscribe(mTopics);
        // This drops every remaining message and callback, so nothing queued can touch the views
        // after they are removed below.
        mHandler.removeCallbacksAndMessages(null);
        dismissSaveMapDialog();
        dismissMoreDialog();
        dismissLoadingDialog();
        dismissMapManageDialog();
        RobotStatus.getInstance().workMode = WorkMode.DEFAULT;
        mHomeMapLayout.removeAllViews();
        cancelGetMapTimer();
        // The package id is reset to 0 when this screen is destroyed.
        Constants.PACKAGE_ID = 0;
        super.onDestroy();
    }

    @Override
    public void onConnected() {
        LogUtils.i("Robot/ActivityHomeGD", "GetDeviceSSIDIP->onConnected");
    }

    @Override
    public void onDisconnected() {
        LogUtils.e("Robot/ActivityHomeGD", "GetDeviceSSIDIP->onDisconnected");
    }

    @Override
    public void onReceiveData(byte[] data, int dataType) {
        if (dataType == 1002) {//接收二进制地图数据
            // decodeByteArray returns null for bytes it cannot decode; only a decoded bitmap is
            // posted to the handler as message 3.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = bitmap;
                mHandler.sendMessage(msg);
            } else {
                LogUtils.e("Robot/ActivityHomeGD", "GetDeviceSSIDIP->" + "bitmap:" + bitmap);
            }
        } else if (dataType == 1003) {//接收Json数据
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String resultStr = new String(data, 0, data.length);
            LogUtils.e("Robot/ActivityHomeGD", "GetDeviceSSIDIP->" + "string:" + resultStr);
            Message msg = new Message();
            msg.what = 4;
            msg.obj = resultStr;
            mHandler.sendMessage(msg);
        }
    }

//    ===============================================================
//                              接收数据处理
//    ===============================================================

    @Override
    public void onResponse(int type, int status, String result) {
        super.onResponse(type, status, result);
        Log.i("Robot/ActivityHomeGD", "onResponse: cmd: " + type + " , code: " + status + " , " + result);
        switch (type) {
            case 214:
                getHistoryInfoResponseJava(status, result);

                break;
            case 207:
                System.out.println(">> xc set default device");
                break;
            case 208:
                dismissLoadingDialog();
                break;
            case 201://获取控制权应答
                lockAtDeviceResponseJava(status, result);
                break;
            case 101://异常码
                // On command 101, only status 9 is handled (as an expired account); other codes
                // are ignored.
                if (status == 9) {
                    accountExpiredJava();
                }
                break;
        }
    }

    private void offLineResponseJava(String result) {
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            // Online and offline events carry a device id in "value"; events for any device other
            // than the current one are ignored.
            if (jsonObject.get("value").getAsInt() == AppCache.did) {
                setButtonDisable();
                setStatusView(0);
                if (isOpenLog) {
                    mLogText.insert(0, Utils.getLogTime() + "设备下线了，请检查设备网络!!!\n");
                    mTvLogInfo.setText(mLogText);
                }
            }
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "offLineResponseJava: Exception: " + e);
        }
    }

    private void onLineResponseJava(String result) {
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            if (jsonObject.get("value").getAsInt() == AppCache.did) {
                setButtonEnable();
            }
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "offLineResponseJava: Exception: " + e);
        }
    }

    /**
     * 获取控制权应答
     */
    private void lockAtDeviceResponseJava(int status, String result) {
        try {
            if (status == 0) {
                mHandler.hasMessages(5);
                JSONObject jsonObject = new JSONObject(result);
                // JSONObject.get returns an Object, so these casts need integer-typed values; any
                // other type throws and ends up in the catch below.
                int res = (int) jsonObject.get("result");
                int did = (int) jsonObject.get("did");
                if (did != AppCache.did) {
                    return;
                }
                if (isOpenLog) {
                    mLogText.insert(0, Utils.getLogTime() + "控制权响应result: " + res + "\n");
                    mTvLogInfo.setText(mLogText);
                }
                Log.i("Robot/ActivityHomeGD", "lockAtDeviceResponse: --- 获取控制权回调 是否在线 " + res);
                // On success the retry counter is cleared and mLockTime is set to 60 before
                // status, time and upgrade queries are sent.
                if (res == 0) {
                    lockDeviceCount = 0; // 获取控制权后count置0
                    mLockTime = 60;
                    // 设备在线操作
                    getDeviceStatusJava(AppCache.did);
                    // mIsStetTime stays true until a set-time reply reports success, so every
                    // successful lock retries the time update until then.
                    if (mIsStetTime) {  // 修改时间
                        RobotApplication.getMasterCaller().SetDeviceTime(AppCache.produceType.getName(), AppCache.did);
                    }
                    if (mIsGetUpgradeVersion) {
                        //GetUpgradeVersion
                        LogUtils.i("Robot/ActivityHomeGD", "---99--> GetUpgradePacketInfo 3");
                        RobotApplication.getMasterCaller().GetUpgradePacketInfo(AppCache.produceType.getName(), AppCache.did);
                    }

                } else {
                    // A refused lock is requested again at once; each failure counts toward the
                    // limit checked in dealLockDeviceTimeOut.
                    lockAtDeviceJava(true, AppCache.did);
                    lockDeviceCount++;
                    dealLockDeviceTimeOut();
                }
            } else if (status == -1) {
                lockAtDeviceJava(true, AppCache.did);
                lockDeviceCount++;
                dealLockDeviceTimeOut();
            } else if (status == 17) {
                if (mHandler.hasMessages(5)) {
                    mHandler.removeMessages(5);
                }
            }

        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "lockAtDeviceResponse: Exception: " + e);
        }
    }

    private void dealLockDeviceTimeOut() {
        // The limit is strictly greater than 30, so the 31st consecutive failure closes the
        // screen; in config flow it opens the device list first.
        if (lockDeviceCount > 30) {
            RobotToast.getInstance(this).show(getString(R.string.lock_device_time_out));
            if (mIsConfing) {
                Intent intent = new Intent(ActivityHomeGD.this, ActivityDeviceList.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }


    private void getGlobalMapDataJava(int mapIndex) {
        getAllMapCount = 0;
        Log.e("Robot/ActivityHomeGD", "---100-->开始拉全图taskIdId ------->>> ：" + mTaskId);
        RobotApplication.getMasterCaller().GetGlobalMapData(mTaskId, AppCache.produceType.getName(), AppCache.did, mToken);
    }

    private void getDeviceTimeResponseJava(String result) {
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            int did = jsonObject.get("did").getAsInt();
            if (did != AppCache.did) {
                return;
            }
            int deviceTime = jsonObject.get("deviceTime").getAsInt();
            int deviceTimeZone = jsonObject.get("deviceTimezone").getAsInt();
            // getOffset includes daylight saving and is in milliseconds, so dividing by 1000 gives
            // seconds; for UTC+8 that is 28800. The device zone is compared in the same unit.
            int getRawOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Multiplying by 1000L widens to long; with an int factor, seconds past about 2.1
            // million would overflow.
            String time = simpleDateFormat.format(new Date(deviceTime * 1000L));
            Log.i("Robot/ActivityHomeGD", "getDeviceTimeResponseJava: " + time);
            // When the zones already match, nothing is sent and nothing is cached.
            if (deviceTimeZone == getRawOffset) {
                return;
            }
            // 设置设备时间
            RobotApplication.getMasterCaller().SetDeviceTime(AppCache.produceType.getName(), AppCache.did);
            // The cache stores the zone the device reported, written after the set-time request is
            // sent.
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "deviceTimeZone", deviceTimeZone);
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "getDeviceTimeResponseJava: Exception: " + e);
        }
    }

    private void setDeviceTimeResponseJava(String result) {
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            int did = jsonObject.get("did").getAsInt();
            if (did != AppCache.did) {
                return;
            }
            boolean res = jsonObject.get("result").getAsInt() == 0;
            if (res) {
                mIsStetTime = false;
            }
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "getDeviceTimeResponseJava: Exception: " + e);
        }
    }


//===============================================================
//                          行为操作
//===============================================================

    private void setCleanModeJava(int mode, int cleanTime) {
        showTimeOutLoadingDialog();
        RobotApplication.getMasterCaller().SetCleanMode(AppCache.produceType.getName(), AppCache.did, mode, cleanTime, 0);
    }

    private void setCleanNavigationModeJava(int mode, int cleanTime, float posX, float posY) {
        showTimeOutLoadingDialog();
        RobotApplication.getMasterCaller().SetCleanNavigationMode(AppCache.produceType.getName(), AppCache.did, mode, cleanTime, posX, posY);
    }

    // 点击回充
    private void clickBackChargeJava(boolean isAutoDetect) {
        showTimeOutLoadingDialog();
        mMapApi.resetMapData();
        // Mode 3 is sent with the auto-detect flag as 1 or 0 in the clean-time slot; local map
        // data is reset before the command goes out.
        RobotApplication.getMasterCaller().SetCleanMode(AppCache.produceType.getName(), AppCache.did, 3, isAutoDetect?1:0, 0);
    }

    private void setDevicePreferenceJava(int settingCmd, int data) {

        showTimeOutLoadingDialog();
        RobotApplication.getMasterCaller().SetDevicePreference(AppCache.produceType.getName(), AppCache.did, settingCmd, data);

    }

    private void seekLocationJava() {
        showTimeOutLoadingDialog();
        RobotApplication.getMasterRequest().setDeviceCtrl(AppCache.did, 3);
    }

    /*
    0 无更新,1 mcu更新,2 wifi更新,3 mcu和wifi都更新
     */
    private void getUpgradePacketInfoResponseJava(String result) {
        Log.e("Robot/ActivityHomeGD", "---99-->当前MCU0:" + result);
        // If the reply is empty, Gson returns null and the first getter throws, so no version
        // values are saved.
        DeviceUpgradeInfo upgradeInfo = null;
        try {
            Gson gson = new Gson();
            upgradeInfo = gson.fromJson(result, DeviceUpgradeInfo.class);
            int newVersion = 0; //0 无更新,1 mcu更新,2 wifi更新
            // Both OTA versions present gives 3, MCU only gives 1, Wi-Fi only gives 2, neither
            // gives 0.
            if (!TextUtils.isEmpty(upgradeInfo.getOtaMcuVersion()) && !TextUtils.isEmpty(upgradeInfo.getOtaWifiVersion())) {
                newVersion = 3;
            } else if (!TextUtils.isEmpty(upgradeInfo.getOtaMcuVersion())) {
                newVersion = 1;
            } else if (!TextUtils.isEmpty(upgradeInfo.getOtaWifiVersion())) {
                newVersion = 2;
            } else {
                newVersion = 0;
            }
            AppCache.ctrlVersion = upgradeInfo.getCtrlVersion();
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "newVersion", newVersion);
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "forceupgrade", upgradeInfo.getForceUpgrade());
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "systemVersion", upgradeInfo.getSystemMcuVersion());
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "systemAllVersion", upgradeInfo.getSystemVersion());
            SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "wifiVersion", upgradeInfo.getSystemWifiVersion());

            // The target version is written only when the reply's own newVersion is 1; it is the
            // MCU version when only MCU changed, otherwise the Wi-Fi version, including when both
            // changed.
            if (upgradeInfo.getNewVersion() == 1) {
                if (newVersion == 1) {
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "targetVersion", upgradeInfo.getSystemMcuVersion());
                } else {
                    SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "targetVersion", upgradeInfo.getSystemWifiVersion());
                }
            }
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "getDeviceInfoResponseJava: --  " + e.getMessage());
        }
    }

    int[] mChargePos;

    private void parseGetChargingPos(String result) {
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            int xPos = jsonObject.get("x").getAsInt();
            int yPos = jsonObject.get("y").getAsInt();
            mChargePos = new int[]{xPos, yPos};
            if (isOpenLog) {
                // StringBuilder.insert returns the builder itself, so the newest line is placed on
                // top and shown in one step.
                mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "充电座:X:" + xPos + ",y:" + yPos + "\n"));
            }
            Log.e("Robot/ActivityHomeGD", "parseGetChargingPos002: --  " + RobotStatus.getInstance().chargeStatus + " ,x=" + xPos + " ,y=" + yPos);
            mMapApi.updateChargePos(xPos, yPos);
            // 校准当前坐标
            if (RobotStatus.getInstance().chargeStatus == 1 || RobotStatus.getInstance().chargeStatus == 2) {
                mMapApi.updateChargePos(60, 60);
                mMapApi.checkPoseToChargeBase();
            }

        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "getDeviceInfoResponseJava: -- " + e);
        }
    }

}
