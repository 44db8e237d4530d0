/*
 * Draws a progress ring with one stroked Paint. onDraw fits an oval inside the padding and paints
 * the whole circle in the background colour, then paints an arc for the progress over it. Each
 * setter stores its value and calls invalidate, so a change shows on the next draw. In a view that
 * is not square the ring becomes an oval.
 */
package com.jaltero.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a progress of 0..100: the full ring in the background colour, the done part in
 * the foreground colour, clockwise from the top.
 */
public class CircleProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private int mCircleWidth = 8;
    private int mBgColor = Color.LTGRAY;
    private int mFgColor = Color.BLUE;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        // The value is clamped to 0..100, then truncated to a whole percent: 42.9 gives 42, -5
        // gives 0 and 150 gives 100.
        mProgress = (int) Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setCircleWidth(int width) {
        mCircleWidth = width;
        invalidate();
    }

    public void setBgColor(int color) {
        mBgColor = color;
        invalidate();
    }

    public void setFgColor(int color) {
        mFgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by half its width keeps it inside
        // the view: with width 8 the oval starts 4 px in from the padding.
        float half = mCircleWidth / 2f;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        mPaint.setStrokeWidth(mCircleWidth);
        mPaint.setColor(mBgColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(mFgColor);
        // The arc sweeps 3.6 degrees per percent, so progress 25 sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
    }
}
