package com.jaltero.ncui.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The activity a context belongs to, unwrapping ContextWrappers; null when there is none. */
@JvmName("activityOf")
fun Context.getActivityByContext(): Activity? {
    var c: Context? = this
    while (c != null) {
        if (c is Activity) return c
        c = (c as? ContextWrapper)?.baseContext
    }
    return null
}

fun getActivityByContext(context: Context): Activity? = context.getActivityByContext()
