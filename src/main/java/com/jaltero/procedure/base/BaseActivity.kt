package com.jaltero.procedure.base

import android.view.View

/**
 * Base of the procedure screens: the ncui base activity, plus the click lock of buttons.
 */
abstract class BaseActivity : com.jaltero.ncui.activity.BaseActivity() {

    /** Drops the screen's observers; the screen binds none to an owner of its own, so there is nothing to drop. */
    fun <T> removeAllObserver() {
    }

    /** Dims the window (alpha below 1) while a popup is open; 1 restores it. */
    fun alphaWindow(alpha: Float) {
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }

    /** Lets the view take clicks again (true) or not (false). */
    fun View.setCanClick(canClick: Boolean) {
        isClickable = canClick
        isEnabled = canClick
    }
}
