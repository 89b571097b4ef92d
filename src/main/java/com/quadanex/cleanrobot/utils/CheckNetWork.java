package com.quadanex.cleanrobot.utils;

import android.content.Context;

/**
 * Network check.
 */
public class CheckNetWork {

    /**
     * Whether the phone has a connected network.
     */
    public static boolean isNetwork(Context context) {
        return new NetworkUtil(context).getNetworkType() != NetworkUtil.NETWORK_TYPE_NONE;
    }
}
