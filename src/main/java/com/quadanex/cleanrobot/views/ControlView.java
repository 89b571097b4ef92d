package com.quadanex.cleanrobot.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quadanex.cleanrobot.R;

/**
 * The manual-control pad: a round pad cut into four sectors, up, right, down and left, around a
 * round stop button. Holding a sector reports its position (0 up, 1 right, 2 down, 3 left);
 * lifting the finger, sliding onto the stop button or off the pad reports -1 (stop). A position
 * is reported only when it changes.
 */
public class ControlView extends View {

    public interface OnControlViewClickListener {
        void onClick(int position);
    }

    /** Reported when no direction is held. */
    protected static final int STOP = -1;
    private static final int NONE = -1;
    private static final int SECTOR_COUNT = 4;
    /** Stop button radius, as a share of the pad radius. */
    private static final float STOP_RADIUS = 0.35f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrowPath = new Path();
    private final RectF mPadRect = new RectF();
    private final int mPadColor;
    private final int mPressedColor;
    private final int mArrowColor;
    /** Sector held now: 0 up, 1 right, 2 down, 3 left, or NONE. */
    private int mPressedSector = NONE;
    private OnControlViewClickListener mListener;

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPadColor = ContextCompat.getColor(context, R.color.text_gray);
        mPressedColor = ContextCompat.getColor(context, R.color.theme_color);
        mArrowColor = ContextCompat.getColor(context, R.color.white);
    }

    public void setControlViewClickListener(OnControlViewClickListener listener) {
        mListener = listener;
    }

    /**
     * Lets go of a held direction, reporting stop, as when the screen goes away.
     */
    public void onStop() {
        if (mPressedSector != NONE) {
            setPressedSector(NONE);
        }
    }

    /**
     * The position a sector reports, or STOP for a sector this pad does not have.
     */
    protected int positionOf(int sector) {
        return sector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int sector = sectorAt(event.getX(), event.getY());
                if (sector != mPressedSector) {
                    setPressedSector(sector);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onStop();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setPressedSector(int sector) {
        mPressedSector = sector;
        invalidate();
        if (mListener != null) {
            mListener.onClick(sector == NONE ? STOP : positionOf(sector));
        }
    }

    /**
     * The sector under a point: the one whose direction is nearest the point's, if the point is
     * on the pad outside the stop button and the pad has that sector; otherwise NONE.
     */
    private int sectorAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        float radius = padRadius();
        if (distance < radius * STOP_RADIUS || distance > radius) {
            return NONE;
        }
        int sector;
        if (Math.abs(dx) > Math.abs(dy)) {
            sector = dx > 0 ? 1 : 3;
        } else {
            sector = dy < 0 ? 0 : 2;
        }
        return positionOf(sector) == STOP ? NONE : sector;
    }

    private float padRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = padRadius();
        mPaint.setColor(mPadColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (mPressedSector != NONE) {
            mPadRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            mPaint.setColor(mPressedColor);
            // Sector 0 (up) spans -135 to -45 degrees; each next one is 90 degrees clockwise.
            canvas.drawArc(mPadRect, -135 + 90 * mPressedSector, 90, true, mPaint);
        }
        mPaint.setColor(mArrowColor);
        canvas.drawCircle(cx, cy, radius * STOP_RADIUS, mPaint);
        for (int sector = 0; sector < SECTOR_COUNT; sector++) {
            if (positionOf(sector) != STOP) {
                drawArrow(canvas, cx, cy, radius, sector);
            }
        }
    }

    /**
     * A triangle pointing outwards in the middle of the sector.
     */
    private void drawArrow(Canvas canvas, float cx, float cy, float radius, int sector) {
        double angle = Math.toRadians(-90 + 90 * sector);
        float dirX = (float) Math.cos(angle);
        float dirY = (float) Math.sin(angle);
        float tip = radius * 0.82f;
        float base = radius * 0.58f;
        float halfWidth = radius * 0.14f;
        mArrowPath.reset();
        mArrowPath.moveTo(cx + dirX * tip, cy + dirY * tip);
        mArrowPath.lineTo(cx + dirX * base - dirY * halfWidth, cy + dirY * base + dirX * halfWidth);
        mArrowPath.lineTo(cx + dirX * base + dirY * halfWidth, cy + dirY * base - dirX * halfWidth);
        mArrowPath.close();
        canvas.drawPath(mArrowPath, mPaint);
    }
}
