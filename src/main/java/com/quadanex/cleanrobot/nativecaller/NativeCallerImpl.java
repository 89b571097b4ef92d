/*
 * Keeps one process-wide instance that forwards numbered commands to NativeCaller.InvokeNative and
 * owns a main-looper Handler for their timeouts. Replies reach the timer by sending
 * CMD_NOT_TIMEOUT to the handler from getHandler. Every pending timeout shares the single
 * CMD_TIMEOUT code, so one reply cancels the timers of all commands in flight.
 */
package com.quadanex.cleanrobot.nativecaller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quadanex.cleanrobot.bean.EventMsg;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends numbered commands to the robot SDK's native library. Each command arms a timeout
 * (CMD_TIMEOUT, posted as EventMsg 1) that a reply cancels with CMD_NOT_TIMEOUT.
 */
public class NativeCallerImpl {

    private static final String TAG = "Robot/NativeCallerImpl";

    public static final int CMD_TIMEOUT = 12;
    public static final int CMD_NOT_TIMEOUT = 13;
    /**
     * In milliseconds: a command with no reply raises the timeout event after 10 seconds.
     */
    private static final int TIME_OUT = 10000;

    private static NativeCallerImpl mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        switch (msg.what) {
            case CMD_TIMEOUT:
                EventBus.getDefault().post(new EventMsg(1));
                break;
            case CMD_NOT_TIMEOUT:
                // msg.getTarget() is this same handler. removeMessages drops every queued
                // CMD_TIMEOUT, not just the newest one.
                msg.getTarget().removeMessages(CMD_TIMEOUT);
                break;
        }
        // Returning true marks every message as handled, so Handler.handleMessage is never
        // reached.
        return true;
    });

    public static synchronized NativeCallerImpl getInstance() {
        if (mInstance == null) {
            mInstance = new NativeCallerImpl();
        }
        return mInstance;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * A new empty list on each call, for the caller to fill before invokeNative.
     */
    public ArrayList<String> getListParams() {
        return new ArrayList<>();
    }

    public void invokeNative(Context context, int cmd, List<String> params) {
        Log.i(TAG, "invokeNative: " + cmd + " " + params);
        // The timer is armed before the native call, so a CMD_NOT_TIMEOUT sent in response is
        // queued after it and removes it.
        mHandler.sendEmptyMessageDelayed(CMD_TIMEOUT, TIME_OUT);
        // A null list becomes an empty array. Otherwise the strings are copied into an array in
        // list order.
        NativeCaller.InvokeNative(cmd, params == null ? new String[0] : params.toArray(new String[0]));
    }
}
