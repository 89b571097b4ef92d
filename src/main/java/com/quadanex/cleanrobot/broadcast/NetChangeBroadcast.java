/*
 * Passes system connectivity-change broadcasts to a single NetEvent listener. The network type is
 * read fresh from NetworkUtil on each broadcast rather than taken from the intent.
 */
package com.quadanex.cleanrobot.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quadanex.cleanrobot.utils.NetworkUtil;

/**
 * Receives connectivity changes and tells the listener the new network type (NetworkUtil
 * NETWORK_TYPE_NONE 0, MOBILE 1, WIFI 2).
 */
public class NetChangeBroadcast extends BroadcastReceiver {

    /**
     * Holds one listener only. A later setNetEventListener call replaces it, and null turns the
     * receiver into a no-op.
     */
    private NetEvent mNetEvent;

    public void setNetEventListener(NetEvent netEvent) {
        mNetEvent = netEvent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. A broadcast that arrives before a listener is set is dropped,
        // not queued.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && mNetEvent != null) {
            mNetEvent.onNetChange(new NetworkUtil(context).getNetworkType());
        }
    }

    public interface NetEvent {

        void onNetChange(int netType);
    }
}
