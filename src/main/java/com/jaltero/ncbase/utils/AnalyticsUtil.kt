package com.jaltero.ncbase.utils

import android.content.Context
import android.util.Log

/** Usage events of the order screens, written to the log under the tag "Analytics". */
object AnalyticsUtil {
    fun createOrderEvent(context: Context) = event(context, "create_order")

    fun modifyOrderEvent(context: Context) = event(context, "modify_order")

    private fun event(context: Context, name: String) {
        Log.i("Analytics", "${context.javaClass.simpleName}: $name")
    }
}
