package com.jaltero.procedure.module.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

/** Runs a WaveView's waves: start() shifts them endlessly (one width a second), cancel() stops. */
class WaveHelper(waveView: WaveView) {
    private val animator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f).apply {
        repeatCount = ValueAnimator.INFINITE
        duration = 1000
        interpolator = LinearInterpolator()
    }

    fun start() = animator.start()

    fun cancel() = animator.cancel()
}
