package com.quadanex.cleanrobot.utils;

import android.util.Log;

/**
 * The app's logger: the SDK's one plus the debug and error levels.
 */
public class LogUtils extends com.quadanex.robotsdk.utils.LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
