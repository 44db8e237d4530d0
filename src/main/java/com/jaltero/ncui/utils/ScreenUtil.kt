package com.jaltero.ncui.utils

import android.app.Activity
import android.content.Context

/**
 * Dims the whole activity window behind a popup (darken = true) or restores it (false). The alpha
 * of the window itself is changed, so it must be restored when the popup closes.
 */
fun darkenScreen(activity: Activity, darken: Boolean) {
    val window = activity.window ?: return
    val lp = window.attributes
    lp.alpha = if (darken) 0.6f else 1f
    // Reassigning the attributes makes the window apply the new alpha.
    window.attributes = lp
}

/** The height of the status bar in pixels (0 when the system names none). */
fun statusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}
