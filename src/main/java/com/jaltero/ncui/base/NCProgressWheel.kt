/*
 * Draws a turning arc with no progress value. onSizeChanged fits a square inside the padding, and
 * onDraw derives the arc's start angle from the time since startTime and requests another frame
 * while the view is shown. Becoming visible again restarts the clock and the drawing.
 */
package com.jaltero.ncui.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.jaltero.ncui.R

/**
 * Indeterminate spinner: an arc in the primary colour that turns while the wheel is shown.
 */
class NCProgressWheel : View {
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val bounds = RectF()
    private var startTime = SystemClock.uptimeMillis()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * All three constructors call this, so the colour and the 3 dp stroke are set however the view
     * is created.
     */
    private fun init() {
        barPaint.color = ContextCompat.getColor(context, R.color.primary)
        barPaint.strokeWidth = 3 * resources.displayMetrics.density
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 40 dp unless the parent decides otherwise: resolveSize caps it at an AT_MOST limit and
        // uses an EXACTLY size as given.
        val defaultSize = (40 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The half-stroke inset keeps the round-capped line inside the view. Example: 100x60 px
        // with no padding and a 3 px stroke gives side 60, left 20, top 0, and bounds from
        // 21.5,1.5 to 78.5,58.5.
        val inset = barPaint.strokeWidth / 2
        val side = Math.min(w - paddingLeft - paddingRight, h - paddingTop - paddingBottom).toFloat()
        val left = paddingLeft + (w - paddingLeft - paddingRight - side) / 2
        val top = paddingTop + (h - paddingTop - paddingBottom - side) / 2
        bounds.set(left + inset, top + inset, left + side - inset, top + side - inset)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            startTime = SystemClock.uptimeMillis()
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // One turn every 1.2 s; the arc is 270 degrees long.
        val elapsed = SystemClock.uptimeMillis() - startTime
        // Example: 1500 ms elapsed is 300 ms into a turn, so the arc starts at 300 * 360 / 1200 =
        // 90 degrees.
        val angle = (elapsed % 1200) * 360f / 1200
        canvas.drawArc(bounds, angle, 270f, false, barPaint)
        // Frames stop once the view is hidden; onVisibilityChanged starts them again when it
        // becomes visible.
        if (isShown) postInvalidateOnAnimation()
    }
}
