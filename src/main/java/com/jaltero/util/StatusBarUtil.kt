/*
 * Switches status bar icons between dark and light. statusBarDarkMode asks RomUtil which ROM is
 * running and picks one of three paths: a vendor method that sets hidden window flags by
 * reflection, or, on API 23 and later elsewhere, decor view system UI flags. Reflection failures
 * are caught, so each vendor method reports success only through its Boolean result.
 */
package com.jaltero.util

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.jaltero.ncbase.utils.RomUtil

object StatusBarUtil {
    fun FlymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // The flag constant is static, so it is read with a null receiver; the bit is then
                // set or cleared in the meizuFlags instance field of lp.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                if (dark) {
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // Reassigning the attributes makes the window apply the changed flags.
                window.attributes = lp
                result = true
            } catch (e: Exception) {

            }

        }
        return result
    }

    fun MIUISetStatusBarLightMode(activity: Activity, dark: Boolean): Boolean {
        var result = false
        val window = activity.window
        if (window != null) {
            val clazz = window.javaClass
            try {
                var darkModeFlag = 0
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                // setExtraFlags takes the new flag value and then a mask, so passing the flag
                // twice sets it, and passing 0 with it as the mask clears only that bit.
                darkModeFlag = field.getInt(layoutParams)
                val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag)//清除黑色字体
                }
                result = true

            } catch (e: Exception) {
                // If any reflective lookup fails, the method returns false and skips the API 23
                // decor view update below.
                return false
            }
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (dark) {
                        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    } else {
                        // Clearing to 0 also drops the LAYOUT_FULLSCREEN flag that the dark branch
                        // sets.
                        activity.window.decorView.systemUiVisibility = 0
                    }
                }
            } catch (e: Exception) {

            }
        }
        return result
    }

    fun statusBarDarkMode(activity: Activity, dark: Boolean) {
        if (RomUtil.isMiui()) {
            MIUISetStatusBarLightMode(activity, dark)
        } else if (RomUtil.isFlyme()) {
            FlymeSetStatusBarLightMode(activity.window, dark)
        } else {//android6.0+系统
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = activity.window.decorView
                if (dark) {
                    decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                } else {
                    // In light mode the layout still extends under the status bar with stable
                    // insets, but without the light status bar flag the icons are drawn light.
                    decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                }
            }
        }
    }
}
