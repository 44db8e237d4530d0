package com.jaltero.ncbase.auth

import android.content.Context
import com.jaltero.ncbase.network.CookieManager

private var mCookie: String = ""

fun getCookie(context: Context): String {
    // Built from the CookieManager store, not from mCookie or the "cookie" preference; each cookie
    // becomes "name=value; ", trailing separator included, and no cookies gives "".
    return CookieManager(context).cookies.fold(StringBuilder()) { acc, cookie -> acc.append("${cookie.name()}=${cookie.value()}; ") }.toString()
}

fun setCookie(context: Context, cookie: String) {
    mCookie = cookie
    context.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().putString("cookie", cookie).apply()
}

fun clearCookie(context: Context) {
    mCookie = ""
    context.getSharedPreferences("cookie", Context.MODE_PRIVATE).edit().remove("cookie").apply()
    // the session cookies CookieManager keeps and sends go too
    CookieManager.cachedCookies = mutableListOf()
    context.getSharedPreferences("newcore_cookie", Context.MODE_PRIVATE).edit().clear().apply()
}
