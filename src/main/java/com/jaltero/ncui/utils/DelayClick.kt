package com.jaltero.ncui.utils

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores repeated taps: after a handled click, further clicks on the same
 * view within delayMillis are dropped, so a double tap does not open a screen or send a request
 * twice. A null view is accepted and gets no listener.
 */
class DelayClick(private val view: View?, private val delayMillis: Long = 500L) {

    // Uptime of the last handled click; null until the first one, so the first tap always counts
    private var lastClickTime: Long? = null

    fun onClick(action: (View) -> Unit) {
        view?.setOnClickListener { v ->
            val now = SystemClock.elapsedRealtime()
            val last = lastClickTime
            if (last != null && now - last < delayMillis) return@setOnClickListener
            lastClickTime = now
            action(v)
        }
    }
}
