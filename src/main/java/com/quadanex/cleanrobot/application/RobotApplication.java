package com.quadanex.cleanrobot.application;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.quadanex.cleanrobot.utils.MessageLogManager;
import com.quadanex.cleanrobot.utils.SharedPreferenceUtil;
import com.quadanex.networkmqtt.caller.MqttCaller;
import com.quadanex.robotsdk.conn.network.RobotNetWork;
import com.zhouyou.http.EasyHttp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The app: makes the MQTT caller, sets up the download client and the default factory id, and
 * appends lines to the run log.
 */
public class RobotApplication extends Application {

    private static final String TAG = "Robot/RobotApplication";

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
        // BaseLinkMgr sends this as the factoryId header
        if (TextUtils.isEmpty(SharedPreferenceUtil.getFromCache(this, "cleanRobot", "factoryIdSF"))) {
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "factoryIdSF", "1007");
        }
    }

    /**
     * Appends a line to the run log file, the one BaseActivity uploads.
     */
    public void InsertLog(String message, int dataType) {
        if (TextUtils.isEmpty(MessageLogManager.runLogName)) {
            MessageLogManager.creatLogFile(this, 0);
        }
        File logFile = new File(getDir("uploadLog", MODE_PRIVATE), MessageLogManager.runLogName);
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(message.endsWith("\n") ? message : message + "\n");
        } catch (IOException e) {
            Log.e(TAG, "InsertLog: " + e);
        }
    }
}
