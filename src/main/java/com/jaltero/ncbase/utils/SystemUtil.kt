package com.jaltero.ncbase.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * True when the app may place phone calls. Otherwise asks the user for the permission and returns
 * false; the answer reaches the activity's onRequestPermissionsResult with requestCode.
 */
fun checkCallPhonePermission(activity: Activity, requestCode: Int): Boolean {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
        return true
    }
    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), requestCode)
    return false
}

/**
 * The versionName of the installed app, e.g. "3.2.1"; "" when it cannot be read.
 */
fun getAppVersionName(context: Context): String {
    return try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
