/*
 * Shows a directional pad, turns each press into a manual drive code and sends it to the robot
 * identified by AppCache.did. The pad's layout is picked from an intent extra. The screen then
 * watches the robot's reported work mode and closes once the robot leaves manual mode; three paths
 * feed that check: NetMessage for function 3500, onPushMessage, and MQTT events delivered on the
 * main thread. Back and onStop send a stop-clean request only while the stored drive code is the
 * stop code, and the CMD_SET_MODE reply then hides the loading dialog and finishes. mManualCurrent
 * and mWorkMode are the state these paths share.
 */
package com.quadanex.cleanrobot.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.utils.AppCache;
import com.quadanex.cleanrobot.views.ControlView;
import com.quadanex.cleanrobot.views.RemoteControlView;
import com.quadanex.cleanrobot.views.RemoteView;
import com.quadanex.networkmqtt.bean.MQTTMessage;
import com.quadanex.robotsdk.conn.DeviceCurrentStatus;
import com.quadanex.robotsdk.conn.ServiceProtocol;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.mivevo.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityManualControl extends BaseActivity {

    private static final String TAG = "ActivityManualControl";

    private ControlView mControlView;
    private ImageView mTitleBack;
    private TextView mTitleName;
    /**
     * Intent extra key whose int value picks one of the three layouts below; missing extras or a
     * missing key fall back to CONTROL_VIEW_FOUR.
     */
    public static final String CONTROL_VIEW = ActivityManualControl.class.getSimpleName() + "ControlView";
    public static final int CONTROL_VIEW_THREE = 3;
    public static final int CONTROL_VIEW_FOUR = 4;
    public static final int CONTROL_VIEW_TWO = 2;

    private static final int MODE_CLEAN_STOP = 0x00;

    /**
     * Drive codes sent as the manual-control value; the numeric order differs from the on-screen
     * order, since right is 3 and back is 4.
     */
    private static final int MANUAL_EXIT = 0x0a;
    private static final int MANUAL_FORWARD = 0x01;
    private static final int MANUAL_BACK = 0x04;
    private static final int MANUAL_LEFT = 0x02;
    private static final int MANUAL_RIGHT = 0x03;
    private static final int MANUAL_STOP = 0x05;
    /**
     * Last drive code chosen by a press; it gates onBackPressed, so its value decides whether
     * leaving sends a stop-clean request.
     */
    private int mManualCurrent;

    private RemoteView remoteView;

    private RemoteControlView remoteControlView;

    /**
     * Work mode last reported by the robot, compared against WORK_MODE_MANUAL (2) by the status
     * handlers and by onStop.
     */
    private int mWorkMode;

    private final int WORK_MODE_MANUAL = 0x02;

    @Override
    protected void initViews() {
        Bundle extras = getIntent().getExtras();
        int defaultViewType = CONTROL_VIEW_FOUR;
        if (extras != null) {
            defaultViewType = extras.getInt(CONTROL_VIEW, CONTROL_VIEW_FOUR);
        }
        // Starting at the stop code lets back work before any press, because onBackPressed
        // proceeds only on MANUAL_STOP.
        mManualCurrent = MANUAL_STOP;
        setTitleName(R.string.home_mode_manual);
        if (CONTROL_VIEW_TWO == defaultViewType) {
            setContentView(R.layout.activity_manual_control_new_four);
            remoteControlView = findViewById(R.id.remote_control_view);
            mTitleBack = findViewById(R.id.title_back);
            mTitleBack.setOnClickListener(this);
            mTitleName = findViewById(R.id.title_name);
            mTitleName.setText(getResources().getString(R.string.remote_control));
            // Positions run clockwise from the top: 0 up, 1 right, 2 down, 3 left; any other
            // position, for example 4, sends stop.
            remoteControlView.setRmControlClickListener(position -> {
                if(position == 0){
                    mManualCurrent = MANUAL_FORWARD;
                }else if(position == 1){
                    mManualCurrent = MANUAL_RIGHT;
                }else if(position == 2){
                    mManualCurrent = MANUAL_BACK;
                }else if(position == 3){
                    mManualCurrent = MANUAL_LEFT;
                }else{
                    mManualCurrent = MANUAL_STOP;
                }
                // The code is stored before sending so back sees the latest command; for example,
                // pressing right leaves 3, and a later back returns without stopping.
                RobotApplication.getMasterRequest().setCleanManualMode(AppCache.did, mManualCurrent);
            });

        }else if (defaultViewType == CONTROL_VIEW_FOUR) {
            setContentView(R.layout.activity_manual_control);
            mControlView = findViewById(R.id.control_view);
            mTitleBack = findViewById(R.id.title_back);
            mTitleBack.setOnClickListener(this);
            mTitleName = findViewById(R.id.title_name);
            mTitleName.setText(getResources().getString(R.string.remote_control));
            mControlView.setControlViewClickListener(position -> {
                if (position == 0) { //向上
                    mManualCurrent = MANUAL_FORWARD;
                } else if (position == 1) { //向右
                    mManualCurrent = MANUAL_RIGHT;
                } else if (position == 2) { //向下
                    mManualCurrent = MANUAL_BACK;
                } else if (position == 3) { //向左
                    mManualCurrent = MANUAL_LEFT;
                } else {
                    mManualCurrent = MANUAL_STOP;
                }
                // Unlike the other two layouts, this one sends through getMasterCaller with the
                // product type's name and a trailing 0 argument.
                RobotApplication.getMasterCaller().SetManualControl(AppCache.produceType.getName(),AppCache.did, mManualCurrent,0);
            });
        } else if (defaultViewType == CONTROL_VIEW_THREE) {
            setContentView(R.layout.activity_manual_control_three);
            remoteView = findViewById(R.id.control_view_three);
            // This layout has no backward direction and wires no title back button: position 0
            // turns left, 1 goes forward, 2 turns right, and anything else stops.
            remoteView.setRemoteViewClickListener(new RemoteView.RemoteViewClickListener() {
                @Override
                public void OnClickListener(int position) {
                    if (position == 0) { //向左转
                        mManualCurrent = MANUAL_LEFT;
                    } else if (position == 1) { //向上
                        mManualCurrent = MANUAL_FORWARD;
                    } else if (position == 2) { //向右
                        mManualCurrent = MANUAL_RIGHT;
                    } else {
                        mManualCurrent = MANUAL_STOP;
                    }
                    RobotApplication.getMasterRequest().setCleanManualMode(AppCache.did, mManualCurrent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            // The title back button shares onBackPressed, so it does nothing until the stored code
            // is the stop code.
            onBackPressed();
        }
    }

    @Override
    public void NetMessage(int fun, int resultcode, String response, byte[] protostream, int protostreamlen) {
        super.NetMessage(fun, resultcode, response, protostream, protostreamlen);
        // mResponse comes from the base class; a null value skips the status check entirely.
        if (mResponse == null) {
            return;
        }

        // Only function 3500 leads to the work-mode check below.
        if (fun == 3500) {
            syncDeviceStatus();
        }
    }

    /**
     * 同步设备状态
     */
    private void syncDeviceStatus() {
        // A nonzero result skips the update and leaves mWorkMode unchanged. A missing "workMode"
        // key makes get return null, and the resulting exception is caught and logged below.
        if (mResponse.getResult() != 0) {
            return;
        }
        try {
            JsonObject jsonObject = mResponse.getInfo();
            mWorkMode = jsonObject.get("workMode").getAsInt();
            LogUtils.i(TAG, "syncDeviceStatus -> workMode : " + mWorkMode);
            // Any mode other than manual (2) closes the screen.
            if (mWorkMode != WORK_MODE_MANUAL) {
                finish();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "syncDeviceStatus", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen goes through the same path as back, so a stop-clean request is sent
        // only if the last command was MANUAL_STOP. A screen already closing (back's answer, or
        // the robot out of manual mode) sends none.
        if (!isFinishing()) {
            onBackPressed();
        }
        // Only the four-way layout creates mControlView. Its onStop runs here only while the robot
        // is still in manual mode, because the push and MQTT mode-exit paths call it themselves
        // before finishing.
        if (mControlView != null) {
            if (mWorkMode == WORK_MODE_MANUAL) {
                mControlView.onStop();
            }
        }

    }

    public void stopManualClean() {
        // The dialog stays up until a set_mode, set_navigation, device_ctrl or set_virwall
        // message, or the CMD_SET_MODE response, dismisses it.
        showTimeOutLoadingDialog();
        RobotApplication.getMasterRequest().setCleanMode(AppCache.did, MODE_CLEAN_STOP, ServiceProtocol.CTRL_VALUE_STOP);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while any other drive code is current; for example, after forward (1),
        // back does nothing until a press sends stop (5). The default back handling is never
        // called, so the screen closes only through finish elsewhere.
        if (mManualCurrent != MANUAL_STOP) {
            return;
        }
        stopManualClean();
    }

    @Override
    public void onPushMessage(String control, String push) {
        super.onPushMessage(control, push);
        Log.e(TAG, "onPushMessege: --->>tag ; " + control + " , " + push);
        // Status pushes are deserialized whole into DeviceCurrentStatus, and a status for another
        // did is dropped.
        if (TextUtils.equals(control, "status") || TextUtils.equals(control, "get_status")) {
            DeviceCurrentStatus deviceCurrentStatus = new Gson().fromJson(push, DeviceCurrentStatus.class);
            if (deviceCurrentStatus == null) {
                return;
            }
            if (deviceCurrentStatus.getDid() != AppCache.did) {
                return;
            }
            mWorkMode = deviceCurrentStatus.getWorkMode();
            LogUtils.e(TAG, "onPushMessege    -> workMode : " + mWorkMode);
            // Leaving manual mode stops the control view, if one exists, before closing the
            // screen.
            if (mWorkMode != WORK_MODE_MANUAL) {
                if (mControlView != null) {
                    mControlView.onStop();
                }
                finish();
            }
        } else if (TextUtils.equals(control, "set_mode") || TextUtils.equals(control, "set_navigation")) {
            dismissLoadingDialog();
        } else if (TextUtils.equals(control, "device_ctrl")) {
            dismissLoadingDialog();
        } else if (TextUtils.equals(control, "set_virwall")) {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onResponse(int fun, int result, String msg) {
        super.onResponse(fun, result, msg);
        Log.e(TAG, "onResponse: DEVICE_WORKMODE_MANUAL   "+fun );
        // 手动控制返回值
        if(fun == RobotNetWork.CMD_SET_MODE){
            dismissLoadingDialog();
            if (mControlView != null) {
                mControlView.onStop();
            }
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MQTTMessage messageEvent) {
        // Map-sync topic messages are ignored before any parsing.
        if(TextUtils.equals(messageEvent.getTopic(),ActivityHomeGD.TOPIC_DEVICE_MAP_SYN)){
            return;
        }
        String json = messageEvent.getMessage();
        String control = "";
        try {
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
            // did is checked before control is read. Bad JSON or a missing field throws; the
            // exception is logged and control stays empty, so no branch below matches.
            if(jsonObject.get("did").getAsInt() != AppCache.did){
                return;
            }
            control = new JsonParser().parse(json).getAsJsonObject().get("control").getAsString();
        } catch (Exception e) {
            Log.e(TAG, "getMqttMessage: ------------------------------->>>>>>>>>>>>>>>>>>>>>" + e );
        }
        Log.e(TAG, "getMqttMessage: - " + json);
        // Same handling as onPushMessage, with the full MQTT payload parsed as the status; the did
        // check repeats the one above.
        if (TextUtils.equals(control, "status") || TextUtils.equals(control, "get_status")) {
            DeviceCurrentStatus deviceCurrentStatus = new Gson().fromJson(json, DeviceCurrentStatus.class);
            if (deviceCurrentStatus == null) {
                return;
            }
            if (deviceCurrentStatus.getDid() != AppCache.did) {
                return;
            }
            mWorkMode = deviceCurrentStatus.getWorkMode();
            LogUtils.e(TAG, "onPushMessege    -> workMode : " + mWorkMode);
            if (mWorkMode != WORK_MODE_MANUAL) {
                if (mControlView != null) {
                    mControlView.onStop();
                }
                finish();
            }
        } else if (TextUtils.equals(control, "set_mode") || TextUtils.equals(control, "set_navigation")) {
            dismissLoadingDialog();
        } else if (TextUtils.equals(control, "device_ctrl")) {
            dismissLoadingDialog();
        } else if (TextUtils.equals(control, "set_virwall")) {
            dismissLoadingDialog();
        }
    }
}
