/*
 * Keeps one app-wide Retrofit for the API, built on first use with the endpoint passed to
 * initRetrofit or, after a restart, the one saved in the "retrofit" preferences. initRetrofit
 * saves the endpoint, keeps the application context and rebuilds the client, while networkRetrofit
 * returns the cached instance. createRetrofit reads the lateinit mApplicationCtx, so initRetrofit
 * must run before the first networkRetrofit call or that access throws
 * UninitializedPropertyAccessException. qiniuService builds a separate client for file uploads on
 * each call.
 */
package com.jaltero.ncbase.network

import android.annotation.SuppressLint
import android.content.Context
import com.jaltero.ncbase.IS_DEBUG
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.safframework.http.interceptor.LoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@SuppressLint("StaticFieldLeak")
private lateinit var mApplicationCtx: Context
/**
 * Also read by CookieManager.restoreCookies to derive the cookie domain; only this file can assign
 * it.
 */
var mEndpoint: String? = null
    private set
private var mRetrofit: Retrofit? = null
const val qiniu_upfile = "https://upload.qiniu.com"

private fun storeEndpoint(context: Context, endpoint: String) {
    context.getSharedPreferences("retrofit", Context.MODE_PRIVATE).edit().putString("endpoint", endpoint).apply()
}

private fun restoreEndpoint(context: Context): String {
    return context.getSharedPreferences("retrofit", Context.MODE_PRIVATE).getString("endpoint", "")
}

private fun createRetrofit(): Retrofit {
    // Null only before initRetrofit has run in this process, so the saved endpoint is used
    // instead.
    if (mEndpoint == null) {
        mEndpoint = restoreEndpoint(mApplicationCtx)
    }
    val interceptor = LoggingInterceptor.Builder()
            .loggable(IS_DEBUG)
            .request()
            .requestTag("NcRequest")
            .response()
            .responseTag("NcResponse")
            .build()
    // A new CookieManager per build still sees earlier cookies, because they live in its companion
    // object.
    val httpClient = OkHttpClient.Builder()
            .cookieJar(CookieManager(mApplicationCtx))
            .addInterceptor { chain -> chain.proceed(chain.request()) }
            .apply {
                // Both connect and read wait up to three minutes before failing.
                connectTimeout(3, TimeUnit.MINUTES)
                readTimeout(3, TimeUnit.MINUTES)
                if (IS_DEBUG) {
                    // The logging interceptor is attached only when IS_DEBUG is set, and
                    // loggable(IS_DEBUG) gates its output as well.
                    addInterceptor(interceptor)
                }
            }
    return Retrofit.Builder()
            .baseUrl(mEndpoint ?: "")
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
}

fun initRetrofit(context: Context, endpoint: String) {
    // Keeps the application context, so the file-level reference never holds an Activity.
    mApplicationCtx = context.applicationContext
    storeEndpoint(mApplicationCtx, endpoint)
    mEndpoint = endpoint
    // Rebuilding here makes a new endpoint take effect at once, replacing any earlier instance.
    mRetrofit = createRetrofit()
}

fun networkRetrofit(): Retrofit {
    if (mRetrofit == null) {
        mRetrofit = createRetrofit()
    }
    return mRetrofit!!
}

fun qiniuService(): QiniuService {
    // The host depends on SystemConfigHelper.storageFlag; this client has no cookie jar, custom
    // timeouts or logging.
    val url = if (SystemConfigHelper.storageFlag) "https://storage.example" else qiniu_upfile
    return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(QiniuService::class.java)
}
