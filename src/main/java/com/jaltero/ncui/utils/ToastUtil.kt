package com.jaltero.ncui.utils

import android.content.Context
import android.widget.Toast

// The toast on screen. A new message cancels it, so quick successive messages replace each other
// instead of queueing up.
private var sToast: Toast? = null

/**
 * Shows msg briefly, or for the long duration when isLong is true. A null context or an empty
 * message shows nothing.
 */
fun showToast(context: Context?, msg: CharSequence?, isLong: Boolean = false) {
    if (context == null || msg.isNullOrEmpty()) return
    sToast?.cancel()
    // The application context keeps the toast from holding on to an activity.
    sToast = Toast.makeText(context.applicationContext, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
    sToast?.show()
}

fun Context.showToast(msg: CharSequence?) {
    showToast(this, msg)
}
