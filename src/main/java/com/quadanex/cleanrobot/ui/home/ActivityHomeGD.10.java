package com.quadanex.cleanrobot.ui.home;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.utils.OnConnectedListener;
import com.quadanex.cleanrobot.utils.RobotStatus;
import com.quadanex.cleanrobot.utils.Utils;
import com.quadanex.cleanrobot.utils.WeakHandler;
import com.quadanex.cleanrobot.utils.WorkMode;
import com.quadanex.networkmqtt.bean.MQTTMessage;
import com.quadanex.robotsdk.conn.DeviceCurrentStatus;
import com.quadanex.robotsdk.conn.bean.LogMessage;
import com.quadanex.robotsdk.conn.rsp.PreferenceRsp;
import com.quadanex.robotsdk.conn.rsp.SweepInfoRsp;
import com.quadanex.robotsdk.conn.rsp.SweepRecord;
import com.quadanex.robotsdk.utils.Constants;
import com.mivevo.bean.MapInfo;
import com.mivevo.crl200gd.map.MapProcessUtil;
import com.mivevo.crl200gd.map.PositionInfo;
import com.mivevo.glview.GlobalView;
import com.mivevo.utils.ButtonUtil;
import com.mivevo.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen that routes device MQTT messages to map parsing, status refresh and dialogs. Several
 * listener callbacks here are empty.
 */
public class ActivityHomeGD extends HomeBaseActivity implements NetChangeBroadcast.NetEvent,
        OnConnectedListener, GlobalView.RoomListener {
    //专属Topic:同步地图数据
    public static String TOPIC_DEVICE_MAP_SYN = "sweeper/server/map_syn/#";
    private WeakHandler mHandler;
    private boolean mIsGetUpgradeVersion;
    private long mRecTime;
    boolean theFirstLoadGlobalMap;
    private int mLockTime;
    private int mTaskId;
    private boolean firstLoadAllMap;
    private int mAreaCleanFlag;
    private boolean canControlDevice;

    private boolean isFirstIdelGetMap;
    private boolean isOpenLog;
    private TextView mTvLogInfo,mTvPackageIdLog;
    private StringBuilder mLogText,mLogPackageId;
    private TextView mGloblePkIdTv;
    private TextView mRealGloblePkIdTv;
    private TextView mLocalPKIdTv;
    private TextView mBreakCountPKIdTv, mBreakMinPKIdTv;


    /**
     * 拉取全图
     */
    private void parseGetMapAll(String message) {
        Log.e("Robot/ActivityHomeGD", "---100-->设备上传地图结果：" + message);
        try {
            JsonObject jsonObject = new JsonParser().parse(message).getAsJsonObject();
            int res = jsonObject.get("result").getAsInt();
            // Result 0 and 2 both pull the map from the server. Result 1 is only logged, and other
            // values are ignored.
            if (res == 0) {//设备上传地图成功
                Log.e("Robot/ActivityHomeGD", "---99-->3设备上传地图成功，APP从服务器拉图");
                getGlobalMapDataJava(2);
            } else if (res == 2) {
                Log.e("Robot/ActivityHomeGD", "---99-->2 拉图太频繁，仍然从服务器拉一次，因为可能是其他用户从设备拉取了");
                getGlobalMapDataJava(2);
            } else if (res == 1) {//设备上传地图错误
                Log.e("Robot/ActivityHomeGD", "---99-->1 设备上传错误");
            }

        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "parseGetMapAll: --  " + e);
        }
    }

    /**
     * 在清扫记录中查找当前任务
     */
    private void getHistoryInfoResponseJava(int result, String response) {
        if (result == 0) {
            // The history lookup runs on the io scheduler. Nothing is emitted, and its only effect
            // is clearing isFirstIdelGetMap when the current task is found.
            Observable.create(new ObservableOnSubscribe<ArrayList>() {
                @Override
                public void subscribe(ObservableEmitter<ArrayList> emitter) throws Exception {
                    SweepInfoRsp rsp = new Gson().fromJson(response, SweepInfoRsp.class);
                    if (rsp == null) {
                        return;
                    }
                    if (rsp.getResult() == null) {
                        return;
                    }
                    ArrayList records = rsp.getResult().getData();
                    int index = 0;
                    int count = 0;
                    try {
                        for (; index < records.size(); index++) {
                            count++;
                            // An mTaskId of 0 never matches any record.
                            if (mTaskId != 0 && ((SweepRecord) records.get(index)).getTaskId() == mTaskId) {
                                isFirstIdelGetMap = false;
                                return;
                            }
                            // count is index + 1, so this logs the second-to-last record. With 5
                            // records it fires at index 3.
                            if (count == records.size() - 1) {
                                Log.e("Robot/ActivityHomeGD", "getHistoryInfoResponseJava:------对比>>> "
                                        + mTaskId + " , " + ((SweepRecord) records.get(index)).getTaskId());
                            }
                        }
                        return;
                    } catch (Exception e) {
                        LogUtils.e("Robot/ActivityHomeGD", "query device clean info Exception : ", e);
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    /**
     * mqtt消息获取
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMQTTMessage(MQTTMessage mqttMessage) {
        Log.i("Robot/ActivityHomeGD", "getMqttMessage11: ---->>>" + TOPIC_DEVICE_MAP_SYN + "<---->message.getTopic()==" + mqttMessage.getTopic());
        Log.i("Robot/ActivityHomeGD", "getMqttMessage: ---->>>" + mqttMessage.getMessage() + " topic=" + mqttMessage.getTopic());
        // Any exception in this handler is swallowed, so the remaining steps for that message do
        // not run.
        try {
            //日志相关
            if(!TextUtils.isEmpty(mqttMessage.getMessage())&&TextUtils.isEmpty(mqttMessage.getTopic())){
                if(mqttMessage.getMessage().contains("lock_device")){
                    if(isOpenLog) {
                        mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "正在发起控制设备...\n"));
                    }
                }else{
                    if(isOpenLog) {
                        mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTimes()+ "MQTT发送" + mqttMessage.getMessage() + "\n"));
                    }
                }
            }
            if(!TextUtils.isEmpty(mqttMessage.getMessage())&&!TextUtils.isEmpty(mqttMessage.getTopic())){
                if(isOpenLog) {
                    mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTimes() + "MQTT接收" + mqttMessage.getMessage() + "\n"));
                }
                dismissLoadingDialog();
            }

            //实时地图数据
            if (mqttMessage.getTopic().contains(TOPIC_DEVICE_MAP_SYN)) {
                dismissLoadingDialog();
                // Realtime map data is parsed only during a task (mTaskId not 0) in AUTO or
                // AUTO_PAUSE mode. Otherwise it is dropped.
                if (mTaskId != 0 && (RobotStatus.getInstance().workMode == WorkMode.AUTO
                        || RobotStatus.getInstance().workMode == WorkMode.AUTO_PAUSE)) {
                    if(isOpenLog) {
                        mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "正在解析实时地图,长度:" + mqttMessage.getBinaryData().length + "字节\n"));
                    }
                    parseMapData(mqttMessage, RobotStatus.getInstance().chargeStatus,
                            AppCache.produceType.getName(), mHandler);
                }
            }

            //全图数据
            if (TextUtils.equals(mqttMessage.getTopic(), "get_map_bytes")) {
                byte[] responseByte = mqttMessage.getBinaryData();
                if(responseByte.length == 0){
                    Log.e("Robot/ActivityHomeGD", "---100-->拉全图结果,全图长度------->>> ：" + responseByte.length);
                }
                // An empty full map still counts as received before returning below, so waiting on
                // mReviceAllMap does not stall.
                if(responseByte.length == 0){
                    mMapApi.mReviceAllMap = true;
                }

                if(isOpenLog) {
                    mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "正在解析全图,长度:" + responseByte.length + "字节\n"));
                }
                if (responseByte.length <= 0) {
                    return;
                }

                // Only the first full map cancels the 5 s pull timer. Per the log, the heartbeat
                // then restarts pulling every 60 s.
                if (firstLoadAllMap) {
                    Log.e("Robot/ActivityHomeGD", "---99-->清除掉5s的定时循环,心跳中会自动开启60s");
                    cancelGetMapTimer();//判断这个消息是否是第一次拉的全图消息
                    firstLoadAllMap = false;
                }
                List<PositionInfo> data = MapProcessUtil.processMapData(responseByte);
                if (data != null && data.size() > 0) {
                    mGloblePkIdTv.setText(data.get(0).packId + "");
                }
                mRecTime = System.currentTimeMillis();
                mMapApi.setMapWidthAndHeight(MapInfo.getMapInfo());
                Log.i("Robot/ActivityHomeGD", "---99-->packageID 全图:" + data.get(0).packId + " ,本地缓存: " + Constants.PACKAGE_ID + ",lastPackageId:" + lastPackageId);
                if(isOpenLog) {
                    mTvPackageIdLog.setText(mLogPackageId.insert(0, "解析全图packageId-->" + data.get(0).packId + "\n"));
                }
                // Branch order matters, since only the first match runs. Example: lastPackageId
                // 120 and a new map packId 105 differ by 15, which is over 10, so a re-pull
                // (handler message 9) is requested. A lastPackageId of 0 means there is no
                // previous value and skips the first two branches.
                if (lastPackageId - data.get(0).packId > 10 && data.get(0).packId != 0 && lastPackageId != 0) {//前一张比后一张的packgeid还大10
                    //重新拉图

                    if (!ButtonUtil.getInstance().isFastOneSecondClick(1 << 20)) {
                        Message msg1 = mHandler.obtainMessage(9, false);
                        mHandler.sendMessage(msg1);
                    }
                } else if (lastPackageId <= Constants.PACKAGE_ID && lastPackageId != 0) {//前一张不大于本地缓存
                    if (RobotStatus.getInstance().chargeStatus == 0) {
                        lastPackageId = 0;
                        mMapApi.mReviceAllMap = true;
                        mMapApi.updateMapDataCache(data);
                    }
                } else if (data.get(0).packId >= Constants.PACKAGE_ID) {//后一张不小于本地缓存
                    Constants.PACKAGE_ID = data.get(0).packId;
                    mMapApi.mReviceAllMap = true;
                    if (RobotStatus.getInstance().chargeStatus == 0) {
                        mMapApi.setStopUpDateMap(false);
                        mMapApi.updateMapData(data);
                    }
                } else if (mMapApi.getPointMinPackageId() - data.get(0).packId > 0 &&
                        data.get(0).packId != 0 && mMapApi.getPointMinPackageId() != 0) {//实时点大于全图
                    Log.e("Robot/ActivityHomeGD", "---99-->实时点累积最小packageID0:" + mMapApi.getPointMinPackageId() + ",全图packageId:" + data.get(0).packId);

                    //重新拉图
                    if (!ButtonUtil.getInstance().isFastOneSecondClick(1 << 20)) {
                        Message msg1 = mHandler.obtainMessage(9, false);
                        mHandler.sendMessage(msg1);
                    }

                } else  if (RobotStatus.getInstance().chargeStatus == 0){
                    // The check here is keyed by the map's own packId, not by the shared re-pull
                    // key.
                    if (!ButtonUtil.getInstance().isFastOneSecondClick((int)data.get(0).packId)) {
                        //实时点小于全图
                        Log.e("Robot/ActivityHomeGD", "---99-->实时点累积最小packageID1:" + mMapApi.getPointMinPackageId() + ",全图packageId:" + data.get(0).packId);
                        lastPackageId = 0;
                        mMapApi.mReviceAllMap = true;
                        mMapApi.updateMapDataCache(data);
                    }
                }
                // A single point at (0,0) carries an error text instead of map data. It is
                // forwarded as a run log message.
                if (data != null && data.size() == 1 && data.get(0).getX() == 0 && data.get(0).getY() == 0) {
                    EventBus.getDefault().post(new LogMessage("run_log_message", data.get(0).getErrorText(), 1));
                }
            }

            // Binary map messages also reach this point. If there is no JSON or no did, the parse
            // fails and control stays "", so no branch below matches.
            String json = mqttMessage.getMessage();
            String control = "";
            try {
                int did = new JsonParser().parse(json).getAsJsonObject().get("did").getAsInt();
                // Messages for any device other than AppCache.did end handling here.
                if (did != AppCache.did) {
                    return;
                }
                control = new JsonParser().parse(json).getAsJsonObject().get("control").getAsString();
            } catch (Exception e) {

            }

            Log.e("Robot/ActivityHomeGD", "---99-->心跳tag ;" + control + " ,content " + json);

            if (TextUtils.equals(control, "status") || TextUtils.equals(control, "get_status")) {
                DeviceCurrentStatus statu = new Gson().fromJson(json, DeviceCurrentStatus.class);
                if (statu == null) {
                    return;
                }
                // Only the pushed "status" renews mLockTime to 60 and allows control. A
                // "get_status" reply only refreshes the displayed state.
                if (TextUtils.equals(control, "status")) {
                    mHandler.hasMessages(5);
                    this.mLockTime = 60;
                    canControlDevice = true;
                }
                mAreaCleanFlag = ((DeviceCurrentStatus) statu).getAreaCleanFlag();
                refreshStatus(((DeviceCurrentStatus) statu));
            } else if (TextUtils.equals(control, "lock_device")) {
                if(isOpenLog) {
                    mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "正在获取设备控制权\n"));
                }
                lockAtDeviceResponseJava(0, json);
                // Only the first lock_device reply starts the initial full-map pull. The flag is
                // set only here.
                if (!theFirstLoadGlobalMap) {
                    theFirstLoadGlobalMap = true;
                    Log.i("Robot/ActivityHomeGD", "第一次拉取全图");
                    getGlobalMapData(2,true);
                }
            } else if (TextUtils.equals(control, "sweeper-robot-center/off_line")) {
                offLineResponseJava(json);
            } else if (TextUtils.equals(control, "get_buffer_map")) {
                parseBufferMapData(json);
            } else if (TextUtils.equals(control, "sweeper-robot-center/on_line")) {
                onLineResponseJava(json);
            } else if (TextUtils.equals(control, "set_mode") || TextUtils.equals(control, "set_navigation")) {
                Log.i("Robot/ActivityHomeGD", "onPushMessege: ---->> METHOD_SET_MODE  METHOD_SET_NAVIGATION ");
            } else if (TextUtils.equals(control, "selectMapPlan")) {
                Log.i("Robot/ActivityHomeGD", "onPushMessege: ---->> 选择当前方案  ");
                setMapPlanSelectResponseJava(json);
            } else if (TextUtils.equals(control, "set_direct")) {
                mMapApi.resetMapData();
            } else if (TextUtils.equals(control, "noticeSaveMap")) {
                Log.i("Robot/ActivityHomeGD", "onPushMessege: ---->> 记忆地图保存  推送    ");
                showSaveMapDialog();
            }else if (TextUtils.equals(control, "setSaveMap")) {

            } else if (TextUtils.equals(control, "set_preference")) {
                // A set_preference notice fetches the preferences again. The answer arrives as
                // get_preference.
                RobotApplication.getMasterCaller().GetDevicePreference(AppCache.produceType.getName(), AppCache.did, 1);
            } else if (TextUtils.equals(control, "get_preference")) {
                dismissLoadingDialog();
                getDevicePreferenceResponseJava(json);
            } else if (TextUtils.equals(control, "device_ctrl")) {
                dismissLoadingDialog();
            } else if (TextUtils.equals(control, "set_area")) {
                dismissLoadingDialog();
            } else if (TextUtils.equals(control, "set_time")) {
                setDeviceTimeResponseJava(json);
            } else if (TextUtils.equals(control, "set_virwall")) {
                dismissLoadingDialog();
            } else if (TextUtils.equals(control, "get_time")) {
                getDeviceTimeResponseJava(json);
            } else if (TextUtils.equals(control, "upgrade_packet_info")) {
                // The pending-upgrade flag is cleared before parsing, so the flag stays cleared
                // even if parsing fails.
                mIsGetUpgradeVersion = false;
                getUpgradePacketInfoResponseJava(json);
            } else if (TextUtils.equals(control, "getAIState")) {
            } else if (TextUtils.equals(control, "setAIState")) {
            } else if (TextUtils.equals(control, "Find_object")) {
            } else if (TextUtils.equals(control, "getChargingPos")) {//充电座
                parseGetChargingPos(json);
            } else if (TextUtils.equals(control, "getMapAll")) {
                if(isOpenLog) {
                    mTvLogInfo.setText(mLogText.insert(0, Utils.getLogTime() + "正在获取全图\n"));
                }
                parseGetMapAll(json);
            }

        } catch (Exception e) {

        }
    }

    /**
     * 获取缓存地图
     * @param message
     */
    private void parseBufferMapData(String message) {
        LogUtils.i("Robot/ActivityHomeGD", "缓存图数据:" + message);
        try {
            JsonObject jsonObject = new JsonParser().parse(message).getAsJsonObject();
            int res = jsonObject.get("result").getAsInt();
            if (res == 0) {
                // toString gives the JSON form, so a string value keeps its quotes. Dropping the
                // first and last character leaves the array text, e.g. "[[5,1,2,0]]" in quotes
                // becomes [[5,1,2,0]].
                String data = new JsonParser().parse(message).getAsJsonObject().get("mapdata").toString();
                String data2 = data.substring(0, data.length() - 1);          //去尾
                String data3 = data2.substring(1, data2.length());//掐头
                LogUtils.i("Robot/ActivityHomeGD", "缓存图数据11:" + data3);
                JsonArray jsonArray1 = new JsonParser().parse(data3).getAsJsonArray();//第一个json数组
                List<PositionInfo> points = new ArrayList<>();//缓存地图集合
                for (int i = 0; i < jsonArray1.size(); i++) {         //系列点长度
                    JsonArray jsonArray2 = jsonArray1.get(i).getAsJsonArray();  //一个系列点
                    if (jsonArray2.size() >= 4) {
                        // Element 0 is the packId and each following triple is x, y, type. size/3
                        // gives the point count: 4 values give 1 point and 7 give 2. Arrays of 2
                        // or 3 values add nothing.
                        for (int j = 0; j < jsonArray2.size() / 3; j++) {   //首位之后每三个值为一个点
                            PositionInfo point = new PositionInfo();
                            point.setX(jsonArray2.get((j * 3) + 1).getAsInt());
                            point.setY(jsonArray2.get((j * 3) + 2).getAsInt());
                            point.setType(jsonArray2.get((j * 3) + 3).getAsInt());
                            point.packId = jsonArray2.get(0).getAsInt();
                            points.add(point);
                        }
                    }
                    // A lone packId still adds a placeholder point at (0,0) with type 3, so that
                    // package is recorded.
                    if (jsonArray2.size() == 1) {    //除了自身没有其他数据
                        PositionInfo point = new PositionInfo();
                        point.setX(0);
                        point.setY(0);
                        point.setType(3);
                        point.packId = jsonArray2.get(0).getAsInt();
                        points.add(point);
                    }
                }
                mMapApi.setBufferList(points);
                mMapApi.setStopUpDateMap(false);
            } else {
                Message msg2 = mHandler.obtainMessage(9, false);
                mHandler.sendMessage(msg2);
                mMapApi.mReviceAllMap = false;

            }
        } catch (Exception e) {
            LogUtils.i("Robot/ActivityHomeGD", "缓存图异常 :" + e.getMessage());
        }
    }
    /**
     * 解析mqtt消息
     * @param response
     */
    private void getDevicePreferenceResponseJava(String response) {
        Log.i("info", "getDevicePreferenceResponseJava0==" + response);
        try {
            PreferenceRsp preferenceRsp = new Gson().fromJson(response, PreferenceRsp.class);
            // The JSON is parsed on the calling thread. Only the fan and water display runs on the
            // UI thread.
            runOnUiThread(() -> {
                int cleanPerfer = preferenceRsp.getCleanPerfer();
                int waterMode = preferenceRsp.getWater_mode();
                showFanAndWaterPower(cleanPerfer, waterMode);
            });
        } catch (Exception e) {
            Log.e("Robot/ActivityHomeGD", "getDeviceCtrlResponseJava: Exception  " + e);
        }
    }

    @Override
    protected void setPackageIdLog(String packageIdLog) {
        super.setPackageIdLog(packageIdLog);
        if(isOpenLog) {
            mTvPackageIdLog.setText(mLogPackageId.insert(0,  packageIdLog + "\n"));
        }
    }

    @Override
    protected void showRealPointCountView(long realPointCount) {
        // The realtime point count is shown next to the local cached packageId for comparison.
        mRealGloblePkIdTv.setText(realPointCount + "");
        mLocalPKIdTv.setText(Constants.PACKAGE_ID + "");
    }

    @Override
    protected void showBreakPointView(long breakMinPkId, long breakPointCount) {
        mBreakCountPKIdTv.setText(breakPointCount + "");
        mBreakMinPKIdTv.setText(breakMinPkId+"");
    }

    @Override
    public void clickRoomRect(int[] roomPosition, byte roomSize, int roomId) {

    }

    private void onBackPressedWall() {

    }

    @Override
    public void setModeStatus(int i) {

    }

    private void setWallVisibility() {
    }
    private void clickMapManageEdit() {
    }
    private void clickAddAreaButton() {
    }
    private void clickAreaCleanButton() {

    }
    private void clickWallCleanButton() {
    }
    private void clickWarnButton() {
    }
    private void setSpotDetectListener() {

    }

    private void setRobotPoseDetectListener() {

    }
    private void setChargeBaseDetectListener() {

    }

}
