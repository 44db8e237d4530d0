/*
 * Draws two sine-wave fills, clipped to a circle or left square: a translucent behind wave a
 * quarter period ahead of the front one. Both are shifted by waveShiftRatio, which WaveHelper
 * animates from 0 to 1. Nothing shows until setShowWave(true) and a non-zero size.
 */
package com.jaltero.procedure.module.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** A water wave in a square or circle: two sine waves (behind and front colour) shifted by waveShiftRatio. */
class WaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    enum class ShapeType { CIRCLE, SQUARE }

    private var shapeType = ShapeType.CIRCLE
    private var showWave = false
    private val behindPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val frontPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    /** Horizontal shift of the waves, 0..1 of the width. */
    var waveShiftRatio = 0f
        set(value) {
            field = value
            invalidate()
        }

    fun setWaveColor(behindWaveColor: Int, frontWaveColor: Int) {
        behindPaint.color = behindWaveColor
        // Setting alpha after the color overrides the color's own alpha: 0x50 for the behind wave,
        // 0x90 for the front.
        behindPaint.alpha = 0x50
        frontPaint.color = frontWaveColor
        frontPaint.alpha = 0x90
        invalidate()
    }

    fun setShowWave(showWave: Boolean) {
        this.showWave = showWave
        invalidate()
    }

    fun setShapeType(shapeType: ShapeType) {
        this.shapeType = shapeType
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A zero size is skipped, since x / width in drawWave would give no finite angle.
        if (!showWave || width == 0 || height == 0) return
        canvas.save()
        if (shapeType == ShapeType.CIRCLE) {
            val clip = Path()
            clip.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW)
            canvas.clipPath(clip)
        }
        // The +0.25 offset keeps the behind wave a quarter wavelength away from the front wave, so
        // their crests do not coincide.
        drawWave(canvas, behindPaint, waveShiftRatio + 0.25f)
        drawWave(canvas, frontPaint, waveShiftRatio)
        canvas.restore()
    }

    private fun drawWave(canvas: Canvas, paint: Paint, shift: Float) {
        val amplitude = height * 0.05f
        val level = height * 0.5f
        path.reset()
        path.moveTo(0f, height.toFloat())
        for (x in 0..width) {
            // One sine period spans the width. With shift 0, x = width/4 gives angle π/2, so y =
            // level + amplitude: half the height plus 5% of it, just below the middle on screen.
            val angle = 2 * Math.PI * (x.toFloat() / width + shift)
            path.lineTo(x.toFloat(), (level + amplitude * Math.sin(angle)).toFloat())
        }
        path.lineTo(width.toFloat(), height.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }
}
