/*
 * Wraps a private Handler subclass that delivers messages to a Handler.Callback. The outer object
 * holds the callback strongly, while the queued Handler holds it only weakly. Every public method
 * forwards straight to that inner Handler. Once the owner drops this object and the callback is
 * collected, pending messages are discarded instead of delivered.
 */
package com.quadanex.cleanrobot.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler whose queued messages reach the callback only through a weak reference, so pending
 * messages do not keep a finished screen alive. The owner holds the callback through this object.
 */
public class WeakHandler {

    /**
     * Strong reference that keeps the callback alive exactly as long as this WeakHandler is
     * reachable.
     */
    private final Handler.Callback mCallback;
    private final ExecHandler mExec;

    public WeakHandler(Handler.Callback callback) {
        // Binds to the calling thread's looper.
        this(Looper.myLooper(), callback);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        mCallback = callback;
        // The inner Handler receives only a weak reference, so queued messages do not pin the
        // callback.
        mExec = new ExecHandler(looper, new WeakReference<>(callback));
    }

    public final boolean sendEmptyMessage(int what) {
        return mExec.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mExec.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendMessage(Message msg) {
        return mExec.sendMessage(msg);
    }

    public final Message obtainMessage(int what, Object obj) {
        return mExec.obtainMessage(what, obj);
    }

    public final boolean hasMessages(int what) {
        return mExec.hasMessages(what);
    }

    public final void removeMessages(int what) {
        mExec.removeMessages(what);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return mExec.postDelayed(r, delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        mExec.removeCallbacks(r);
    }

    public final void removeCallbacksAndMessages(Object token) {
        mExec.removeCallbacksAndMessages(token);
    }

    /**
     * Static, so the inner Handler has no hidden reference to the outer object.
     */
    private static class ExecHandler extends Handler {

        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(Looper looper, WeakReference<Handler.Callback> callback) {
            super(looper);
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback callback = mCallback.get();
            // A collected callback means the message is silently dropped.
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
