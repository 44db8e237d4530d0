/*
 * Switches the status bar's text and icons between dark and light on an activity's window.
 * statusBarDarkMode picks one path: the MIUI call when RomUtil reports MIUI, else the Flyme call,
 * else system UI flags on API 23 and up; on other ROMs below API 23 it does nothing. Both vendor
 * calls reach non-public fields or methods by reflection, swallow any exception and report success
 * as a Boolean, which statusBarDarkMode ignores. No state is kept between calls.
 */
package com.jaltero.ncbase.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object StatusBarUtil {
    /**
     * flyme
     * @param window
     * @param dark  是否把状态栏文字及图标颜色设置为深色
     * @return 是否成功
     */
    fun FlymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                // These fields exist only on builds that add them to WindowManager.LayoutParams;
                // elsewhere getDeclaredField throws and result stays false.
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                if (dark) {
                    value = value or bit
                } else {
                    // Clears just the dark-icon bit and keeps the other flags, e.g. value 0b1011
                    // with bit 0b0010 becomes 0b1001.
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                window.attributes = lp
                result = true
            } catch (ignore: Exception) {
            }
        }
        return result
    }

    /**
     * miui
     * @param activity
     * @param dark  是否把状态栏文字及图标颜色设置为深色
     * @return 是否成功
     */
    fun MIUISetStatusBarLightMode(activity: Activity, dark: Boolean): Boolean {
        var result = false
        val window = activity.window
        if (window != null) {
            val clazz = window.javaClass
            try {
                val darkModeFlag: Int
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                darkModeFlag = field.getInt(layoutParams)
                // setExtraFlags takes a value and a mask: passing the flag as both sets that bit,
                // while passing 0 with the flag as mask clears it.
                val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.java, Int::class.java)
                if (dark) {
                    //状态栏亮色且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag)
                }
                result = true
            } catch (ignore: Exception) {
                // Returning here skips the API 23 step, so the standard flag is only touched after
                // the vendor call worked.
                return false
            }
            try {
                if (Build.VERSION.SDK_INT >= 23 ) {
                    if (dark){
                        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    } else{
                        // Zero also drops LAYOUT_FULLSCREEN, whereas the generic branch in
                        // statusBarDarkMode keeps it together with LAYOUT_STABLE.
                        activity.window.decorView.systemUiVisibility = 0
                    }
                }
            } catch (ignore: Exception) {

            }
        }
        return result
    }

    fun statusBarDarkMode(activity: Activity, dark: Boolean) {
        if (RomUtil.isMiui()) {
            //小米
            MIUISetStatusBarLightMode(activity, dark)
        } else if (RomUtil.isFlyme()) {
            //魅族
            FlymeSetStatusBarLightMode(activity.window, dark)
        } else if (Build.VERSION.SDK_INT >= 23) {
            //Android6.0+
            val window = activity.window
            val decorView = window.decorView
            if (dark) {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }
}
