package com.jaltero.preferences

import android.content.Context

/** The QC task filter the drawer starts with: status (0 all, 1 inspectable, 2 not) and QC method. */
class QcFilterPreference(val status: Int, val qcMethod: String?)

/** The stored QC task filter (preferences "qc_filter"); all tasks of every method when none is stored. */
fun getPrefQcFilter(context: Context): QcFilterPreference {
    val prefs = context.getSharedPreferences("qc_filter", Context.MODE_PRIVATE)
    return QcFilterPreference(prefs.getInt("status", 0), prefs.getString("qcMethod", null))
}
