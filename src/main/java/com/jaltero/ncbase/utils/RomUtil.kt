package com.jaltero.ncbase.utils

import android.os.Build

/**
 * Tells the vendor systems whose status bars need their own calls (see StatusBarUtil).
 */
object RomUtil {

    /** Xiaomi's MIUI sets a version name property of its own. */
    fun isMiui(): Boolean = !getSystemProperty("ro.miui.ui.version.name").isNullOrEmpty()

    /** Meizu's Flyme names itself in the build's display id. */
    fun isFlyme(): Boolean = Build.DISPLAY?.contains("flyme", ignoreCase = true) == true
            || getSystemProperty("ro.build.display.id")?.contains("flyme", ignoreCase = true) == true

    // android.os.SystemProperties is hidden, so it is reached by reflection; any failure counts as
    // "not set".
    private fun getSystemProperty(key: String): String? = try {
        Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key) as? String
    } catch (e: Exception) {
        null
    }
}
