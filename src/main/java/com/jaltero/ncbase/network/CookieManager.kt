/*
 * Implements OkHttp's CookieJar so that cookies from the auth response are replayed on every other
 * request, held in a companion-object list shared by all instances and mirrored into the
 * "newcore_cookie" shared preferences. The list is loaded from preferences on first need. Only
 * name and value are persisted, so restored cookies get the endpoint host as their domain and
 * builder defaults for everything else.
 */
package com.jaltero.ncbase.network

import android.content.Context
import android.net.Uri
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CookieManager(val context: Context) : CookieJar {

    companion object {
        /**
         * Shared by every CookieManager instance; null means not loaded yet, so the next read
         * restores it from preferences.
         */
        var cachedCookies: MutableList<Cookie>? = null
    }

    val cookies: MutableList<Cookie>
        get() {
            if (cachedCookies == null) {
                cachedCookies = restoreCookies()
            }
            return cachedCookies ?: mutableListOf()
        }

    // Cookies are only taken from the auth response and never sent with the auth request
    override fun saveFromResponse(url: HttpUrl, cookies: MutableList<Cookie>) {
        // Exact match on the encoded path, so cookies set by any other response are discarded.
        if (url.encodedPath() == "/api/user-center/auth") {
            // Replaces the whole list rather than merging, so the previous session's cookies are
            // dropped.
            cachedCookies = cookies
            persistenceCookies(cookies)
        }
    }

    override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
        return if (url.encodedPath() == "/api/user-center/auth") {
            mutableListOf()
        } else {
            if (cachedCookies == null) {
                cachedCookies = restoreCookies()
            }
            cachedCookies ?: mutableListOf()
        }
    }

    private fun persistenceCookies(cookies: MutableList<Cookie>) {
        // clear() runs first so names absent from the new response are also removed from storage;
        // apply() writes asynchronously.
        val editor = context.getSharedPreferences("newcore_cookie", Context.MODE_PRIVATE).edit().clear()
        cookies.forEach {
            editor.putString(it.name(), it.value())
        }
        @Suppress("CheckResult")
        editor.apply()
    }

    private fun restoreCookies(): MutableList<Cookie> {
        val cookies = mutableListOf<Cookie>()
        val sp = context.getSharedPreferences("newcore_cookie", Context.MODE_PRIVATE)
        sp.all.keys.forEach {
            // mEndpoint comes from NetworkRetrofit.kt; its host stands in for the domain, which is
            // not stored.
            val uri = Uri.parse(mEndpoint)
            val cookie = Cookie.Builder().domain(uri.host)
                    .name(it)
                    .value(sp.getString(it, ""))
                    .build()
            cookies.add(cookie)
        }
        return cookies
    }
}
