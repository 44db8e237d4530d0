/*
 * Draws a horizontal dashed line across the view's width at its vertical center, with dash length,
 * gap, thickness and color adjustable at run time. The size setters convert dp to pixels, and
 * every setter calls invalidate so onDraw repaints.
 */
package com.jaltero.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jaltero.newcorepro.R;

/**
 * 虚线，可动态设置间隔(offset)，线宽(dashWidth)
 */

public class DashLine extends View {
    /**
     * Gap and dash length start as raw pixels, 5 and 2; the setters replace them with dp-converted
     * values.
     */
    private int offset = 5;
    private int dashWidth = 2;
    private Paint paintLine = new Paint();

    public DashLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintLine.setColor(ContextCompat.getColor(context, com.jaltero.newcorepro.R.color.dash_color));
        paintLine.setStrokeWidth(2);
    }

    public void setColor(@ColorInt int color) {
        paintLine.setColor(color);
        invalidate();
    }

    private int dp2px(int dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // The cast truncates, e.g. 3 dp at density 1.5 gives 4 px.
        return (int) (dpValue * scale);
    }

    public void setHeight(int dpHeight) {
        paintLine.setStrokeWidth(dp2px(dpHeight));
        invalidate();
    }

    public void setOffset(int dpOffset) {
        offset = dp2px(dpOffset);
        invalidate();
    }

    public void setDashWidth(int dpDashWidth) {
        dashWidth = dp2px(dpDashWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Each step advances by dash plus gap, so width 20 with offset 5 and dashWidth 2 draws
        // dashes at x 0, 7 and 14; offset + dashWidth must stay positive for the loop to advance.
        for (int i = 0; i < width; i = i + offset + dashWidth) {
            canvas.drawLine(i, height / 2, i + dashWidth, height / 2, paintLine);
        }
    }
}
