package com.quadanex.robotsdk.utils;

import android.util.Log;

/**
 * The SDK's logger; writes to logcat.
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
