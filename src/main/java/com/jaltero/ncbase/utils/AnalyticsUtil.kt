package com.jaltero.ncbase.utils

import android.content.Context
import android.util.Log

/**
 * Stand-in for the usage analytics the app reports to (its service is not part of this
 * repository): each event is written to the log under the tag "Analytics".
 */
object AnalyticsUtil {
    fun appEnterEvent(context: Context) = event(context, "app_enter")

    /** A menu, task or dashboard entry opened from the main screen. */
    fun indexEvent(context: Context, name: String) = event(context, name)

    fun createOrderEvent(context: Context) = event(context, "create_order")

    fun modifyOrderEvent(context: Context) = event(context, "modify_order")

    private fun event(context: Context, name: String) {
        Log.i("Analytics", "${context.packageName}: $name")
    }
}
