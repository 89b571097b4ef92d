/*
 * Draws a horizontally centred row of dots, with one highlighted dot whose position is the current
 * index plus a fractional scroll offset. Setters for count, spacing and radius request a new
 * layout because they change the measured size. Setters for colours and the page callbacks only
 * redraw. onMeasure and onDraw both derive the row width from the same count, radius and spacing
 * fields.
 */
package com.quadanex.cleanrobot.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of page dots for MagicIndicator: every dot in the unselected colour, and one dot in the
 * selected colour that follows the pager as it scrolls. Sizes are in pixels.
 */
public class CircleNavigator extends View {

    /**
     * Anti-aliased paint shared by both colours; onDraw sets its colour before each pass.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCircleCount;
    private int mCircleSpacing;
    private int mRadius;
    private int mCircleColor;
    private int mUnselectCircleColor;
    private int mCurrentIndex;
    private float mOffset;

    public CircleNavigator(Context context) {
        super(context);
    }

    public void setCircleCount(int count) {
        mCircleCount = count;
        // After pages are removed the selected dot stays on the last one left.
        if (mCurrentIndex >= count) {
            // Math.max keeps the index at 0 when the count drops to 0.
            mCurrentIndex = Math.max(count - 1, 0);
        }
        requestLayout();
        invalidate();
    }

    public void setCircleSpacing(int spacing) {
        mCircleSpacing = spacing;
        requestLayout();
    }

    public void setRadius(int radius) {
        mRadius = radius;
        requestLayout();
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
        invalidate();
    }

    public void setUnselectCircleColor(int color) {
        mUnselectCircleColor = color;
        invalidate();
    }

    /**
     * position is the page on the left and positionOffset runs from 0 to 1, sliding the selected
     * dot toward the next dot.
     */
    void onPageScrolled(int position, float positionOffset) {
        mCurrentIndex = position;
        mOffset = positionOffset;
        invalidate();
    }

    void onPageSelected(int position) {
        mCurrentIndex = position;
        // A settled selection clears any leftover scroll offset so the dot snaps onto its page.
        mOffset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 3 dots of radius 5 and spacing 10 give 3 * 10 + 2 * 10 = 50 pixels plus
        // padding.
        int width = mCircleCount * 2 * mRadius + Math.max(mCircleCount - 1, 0) * mCircleSpacing
                + getPaddingLeft() + getPaddingRight();
        int height = 2 * mRadius + getPaddingTop() + getPaddingBottom();
        // resolveSize lets the parent's constraints override the desired size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no dots nothing is drawn, which also avoids a negative row width.
        if (mCircleCount <= 0) {
            return;
        }
        float step = 2 * mRadius + mCircleSpacing;
        float rowWidth = mCircleCount * 2 * mRadius + (mCircleCount - 1) * mCircleSpacing;
        // Centres the row in the view's width. Example: width 70 and row 50 give startX 15, so the
        // dots sit at 15, 35 and 55.
        float startX = (getWidth() - rowWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        mPaint.setColor(mUnselectCircleColor);
        for (int i = 0; i < mCircleCount; i++) {
            canvas.drawCircle(startX + i * step, y, mRadius, mPaint);
        }
        mPaint.setColor(mCircleColor);
        // With the numbers above, index 1 and offset 0.5 give 15 + 1.5 * 20 = 45, halfway between
        // the second and third dots.
        canvas.drawCircle(startX + (mCurrentIndex + mOffset) * step, y, mRadius, mPaint);
    }
}
