/*
 * Draws the frame most recently passed to setBitmap, scaled by a single factor so the whole frame
 * fits the view and centred; before the first frame it draws nothing.
 */
package com.quadanex.cleanrobot.ui.train;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the robot's camera frames: each setBitmap replaces the frame, drawn scaled to fit and
 * centred.
 */
public class BitmapSurfaceView extends View {

    private Bitmap mBitmap;

    public BitmapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = mBitmap;
        if (bitmap == null) {
            return;
        }
        // For example, a 640x480 frame in a 1080x1200 view gives scale = min(1.6875, 2.5) =
        // 1.6875, so it is drawn 1080x810 at y = 195.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        // Clamping to at least one pixel matters because createScaledBitmap rejects a zero size.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true),
                (getWidth() - width) / 2f, (getHeight() - height) / 2f, null);
    }
}
