/*
 * Both calls do nothing unless ConfigKt.getIS_DEBUG() is true; otherwise they write to Logcat at
 * debug or error level.
 */
package com.jaltero.util;

import android.util.Log;

import com.jaltero.ncbase.ConfigKt;

/**
 * Log lines are written in debug builds only.
 */
public class LogUtil {
    public static void debug(String tag, String msg) {
        if (ConfigKt.getIS_DEBUG()) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (ConfigKt.getIS_DEBUG()) {
            Log.e(tag, msg);
        }
    }
}
