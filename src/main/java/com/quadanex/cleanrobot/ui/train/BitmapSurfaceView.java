package com.quadanex.cleanrobot.ui.train;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the robot's camera frames: each setBitmap draws the frame, scaled to fit and centred.
 * A frame that arrives before the surface exists is dropped.
 */
public class BitmapSurfaceView extends SurfaceView {

    private final Rect mDst = new Rect();

    public BitmapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        SurfaceHolder holder = getHolder();
        if (!holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            int width = Math.round(bitmap.getWidth() * scale);
            int height = Math.round(bitmap.getHeight() * scale);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            mDst.set(left, top, left + width, top + height);
            canvas.drawBitmap(bitmap, null, mDst, null);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
