package com.jaltero.modules.dashboard

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.jaltero.indexOfSon
import com.jaltero.ncbase.auth.getCookie
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_inventory_statistic.*

class InventoryStatisticActivity : AppCompatActivity() {

    // Holds the page URL; it stays empty until onCreate reads it from the intent, and initWebView
    // uses it as the cookie URL, so it must be set before that call.
    private var mUrl: String = ""

    private fun initWebView() {
        webview.settings.allowFileAccess = true
        webview.settings.setAppCacheEnabled(true)
        webview.settings.domStorageEnabled = true
        webview.settings.databaseEnabled = true
        webview.settings.useWideViewPort = true
        webview.settings.javaScriptEnabled = true
        webview.settings.cacheMode = WebSettings.LOAD_DEFAULT
        // Remote debugging of web content is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webview.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                loadingPage.dismiss()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                if (uri.scheme == "js") {
                    if (uri.authority == "webview") {
                        if (uri.getQueryParameter("type") == "detail") {
                            startActivity(StockMaterialDetailActivity.newIntent(this@InventoryStatisticActivity))
                        }
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // This request-based overload applies the same routing rule; a null request fails the
            // scheme check and falls to super.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request?.url?.scheme == "js") {
                    if (request.url.authority == "webview") {
                        if (request.url.getQueryParameter("type") == "detail") {
                            startActivity(StockMaterialDetailActivity.newIntent(this@InventoryStatisticActivity))
                        }
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

        }
        // 处理cookie
        var cookie: String = getCookie(this)

        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        var pathIndex = 0
        when {
            // Splits the cookie just after the first "path=/;". For "a=1; path=/;b=2", pathIndex
            // is 5 + 7 = 12, so headCookie is "a=1; path=/;" and tailCookie starts at "b=2". With neither
            // marker, pathIndex stays 0 and tailCookie holds the whole cookie.
            cookie.contains("path=/;") -> pathIndex = cookie.indexOf("path=/;") +"path=/;".length
            // The marker is 7 characters in either case, so adding the lowercase length still
            // lands just after "Path=/;".
            cookie.contains("Path=/;") -> pathIndex = cookie.indexOf("Path=/;") +"path=/;".length // 兼容版本问题
            else -> pathIndex = 0
        }
        val headCookie = cookie.substring(0, pathIndex)
        val tailCookie = cookie.substring(pathIndex) + "1"
        val sessionCookie = cookie.substring(indexOfSon(cookie, "SESSION", 1)) + "1"
        cookieManager.setCookie(mUrl, headCookie)
        cookieManager.setCookie(mUrl, tailCookie)
        cookieManager.setCookie(mUrl, sessionCookie)
        // Flushes the cookies set above, so they are in place before onCreate calls loadUrl.
        CookieSyncManager.getInstance().sync()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_statistic)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = intent.getStringExtra("title")
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // The url extra must be present, as newIntent supplies it.
        mUrl = intent.getStringExtra("url")
        initWebView()
        webview.loadUrl(mUrl)
    }

    companion object {
        /**
         * Builds the launch intent with the "title" and "url" extras that onCreate reads back.
         */
        fun newIntent(context: Context, title: String, url: String) = Intent(context, InventoryStatisticActivity::class.java).apply {
            putExtra("title", title)
            putExtra("url", url)
        }
    }
}
