package com.quadanex.cleanrobot.application;

import android.app.Application;
import android.text.TextUtils;

import com.quadanex.cleanrobot.utils.MessageLogManager;
import com.quadanex.networkmqtt.caller.MqttCaller;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.zhouyou.http.EasyHttp;

/**
 * The app: makes the MQTT caller, sets up the download client, and appends lines to the run log.
 */
public class RobotApplication extends Application {

    // -1 until the splash screen has run; BaseActivity sends any other start back to the splash
    public static int sFlag = -1;

    private static RobotApplication sInstance;
    private static MqttCaller sMasterCaller;

    public static RobotApplication getInstance() {
        return sInstance;
    }

    public static RobotNetWork getMasterRequest() {
        return RobotNetWork.getInstance();
    }

    public static MqttCaller getMasterCaller() {
        return sMasterCaller;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sMasterCaller = new MqttCaller(this);
        EasyHttp.init(this);
    }

    /**
     * Appends a line to the run log file, the one BaseActivity uploads.
     */
    public void InsertLog(String message, int dataType) {
        if (TextUtils.isEmpty(MessageLogManager.runLogName)) {
            MessageLogManager.creatLogFile(this, 0);
        }
        MessageLogManager.append(this, MessageLogManager.runLogName, message.endsWith("\n") ? message : message + "\n");
    }
}
