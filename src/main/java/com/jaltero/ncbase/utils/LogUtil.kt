package com.jaltero.ncbase.utils

import android.util.Log
import com.jaltero.ncbase.IS_DEBUG

/**
 * Logs msg as an error, in debug builds only.
 */
fun logError(tag: String, msg: String?) {
    if (IS_DEBUG) {
        Log.e(tag, msg ?: "")
    }
}
