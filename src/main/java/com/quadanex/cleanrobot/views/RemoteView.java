package com.quadanex.cleanrobot.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The three-way pad: turn left, forward and turn right, with no reverse. Holding the left sector
 * reports 0, the upper one 1, the right one 2; the lower part of the pad is not a button.
 * Lifting the finger, sliding onto the stop button, onto the lower part or off the pad reports -1
 * (stop).
 */
public class RemoteView extends ControlView {

    public interface RemoteViewClickListener {
        void OnClickListener(int position);
    }

    /** Positions of ControlView's sectors up, right, down, left. */
    private static final int[] POSITIONS = {1, 2, STOP, 0};

    public RemoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRemoteViewClickListener(RemoteViewClickListener listener) {
        setControlViewClickListener(listener::OnClickListener);
    }

    @Override
    protected int positionOf(int sector) {
        return POSITIONS[sector];
    }
}
