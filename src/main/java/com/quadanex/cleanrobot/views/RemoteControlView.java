package com.quadanex.cleanrobot.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The four-way pad of the remote control layout; positions as ControlView's (0 up, 1 right,
 * 2 down, 3 left, -1 stop).
 */
public class RemoteControlView extends ControlView {

    public RemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRmControlClickListener(OnControlViewClickListener listener) {
        setControlViewClickListener(listener);
    }
}
