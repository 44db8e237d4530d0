package com.jaltero.ncbase.utils

import android.content.Context

/** These dp in pixels on the context's screen, rounded. */
fun Int.dp2Px(context: Context): Int = Math.round(this * context.resources.displayMetrics.density)
