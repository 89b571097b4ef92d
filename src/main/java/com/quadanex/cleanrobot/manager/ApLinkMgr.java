package com.quadanex.cleanrobot.manager;

import android.content.Context;

/**
 * Bind confirmation for pairing through the robot's own access point.
 */
public class ApLinkMgr extends BaseLinkMgr {

    public ApLinkMgr(Context context, int uid) {
        super(context, uid);
    }
}
