package com.jaltero.procedure.base

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.view.View

/**
 * Base of the procedure screens: the ncui base activity, plus the click lock of buttons and an
 * owner for the screen's observers that removeAllObserver ends.
 */
abstract class BaseActivity : com.jaltero.ncui.activity.BaseActivity() {

    private var observerOwner = ObserverOwner()

    /** The owner the screen's observers are bound to; live while the screen is, until removeAllObserver. */
    val mLifecycleOwner: LifecycleOwner get() = observerOwner

    /** Ends the current observer owner (its observers are dropped) and starts a new one. */
    fun <T> removeAllObserver() {
        observerOwner.registry.markState(Lifecycle.State.DESTROYED)
        observerOwner = ObserverOwner()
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

    private inner class ObserverOwner : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { markState(Lifecycle.State.RESUMED) }
        override fun getLifecycle(): Lifecycle = registry
    }
}
