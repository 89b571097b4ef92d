/*
 * Keeps one shared instance, made on first request, and posts each show() call to a main-thread
 * Handler, so callers on any thread get a short toast.
 */
package com.quadanex.cleanrobot.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread; each is shown on the main thread.
 */
public class RobotToast {

    private static RobotToast sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private RobotToast(Context context) {
        // Only the application context is kept, so the shared instance never holds an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls make one instance; later contexts are ignored.
     */
    public static synchronized RobotToast getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RobotToast(context);
        }
        return sInstance;
    }

    public void show(String text) {
        mMainHandler.post(() -> Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show());
    }
}
