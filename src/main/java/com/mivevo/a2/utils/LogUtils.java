package com.mivevo.a2.utils;

import android.util.Log;

/**
 * Log helper of the A2 map code; writes to logcat.
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
