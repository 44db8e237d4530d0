/*
 * Shows a quality report web page filtered by procedure and time range, restoring the last filter
 * for the same user from saved search history and saving it again in onDestroy. onCreate reads the
 * intent and history, sets up the web view and the two filter popups, then loads the page. Each
 * filter choice writes the shared procedure and time fields and calls loadData again. Session
 * cookies are copied into the WebView cookie store before any page loads, and nothing loads until
 * a procedure id is known.
 */
package com.jaltero.modules.dashboard

import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.BaseActivity
import com.jaltero.indexOfSon
import com.jaltero.modules.dashboard.entities.ProcedureBean
import com.jaltero.modules.dashboard.view.ProcedureFilterView
import com.jaltero.modules.dashboard.view.TimeFilterView
import com.jaltero.ncbase.auth.getCookie
import com.jaltero.newcorepro.R
import com.jaltero.preferences.AuthPreference
import com.jaltero.preferences.SearchHistoryPreferences
import com.jaltero.util.getMondayOrSunday
import kotlinx.android.synthetic.main.quality_report_activity.*

import java.util.concurrent.TimeUnit

class QualityReportActivity : BaseActivity() {

    private var procedureId: Long? = null
    private var selectedProcedure: ProcedureBean? = null
    private  var procedureName: String? = null
    /**
     * If the helper returns null, the field falls back to an empty string, and that empty value
     * then goes into the query string.
     */
    private var startTime: String = getMondayOrSunday(1) ?: ""
    private var endTime: String = getMondayOrSunday(2) ?: ""

    /**
     * Picks the time label restored in getParam: 0, 1 and 2 show fixed labels, 3 shows the custom
     * range as "start/end"; the default is 1.
     */
    private var state: Int = 1

    private lateinit var mUrl: String
    private lateinit var mTitle: String
    private lateinit var procedureFilterView: ProcedureFilterView
    private lateinit var timeFilterView: TimeFilterView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quality_report_activity)
        // getParam must run after setContentView because it writes to tvProcedureName and tvTime,
        // and before initView because the filter views are built from the restored selection,
        // state and times.
        getParam()
        initView()
        initEvent()
        loadData()
    }

    private fun getParam() {
        // Both "url" and "title" extras are expected; the fields are non-null lateinit Strings.
        mUrl = intent.getStringExtra("url")
        mTitle = intent.getStringExtra("title")
        val savedSearchKeys = SearchHistoryPreferences.getQrProcedureSearchKeys(this)
        // Saved format: name|id|start|end|state|username
        val fields = savedSearchKeys?.split("|")
        // Restores only when there are exactly six fields, the sixth matches the current username,
        // and name and id are not the text "null" that onDestroy writes for null values; for
        // "P1|42|s|e|3|u1" saved by user u1, the id becomes 42, the state 3 and the label "s/e".
        if (fields != null && fields.size == 6) {
            if (AuthPreference.getUsername(this)?.equals(fields[5]) == true
                    && "null" != fields[0] && "null" != fields[1]) {
                procedureName = fields[0]
                // A non-numeric id or state makes toLong or toInt throw.
                procedureId = fields[1].toLong()
                startTime = fields[2]
                endTime = fields[3]
                state = fields[4].toInt()
                selectedProcedure = ProcedureBean(procedureId, procedureName)
                tvProcedureName.text = procedureName
                tvProcedureName.setTextColor(resources.getColor(com.jaltero.ncui.R.color.primary))

                when (state) {
                    0 -> {
                        tvTime.text = "今天"
                    }
                    1 -> {
                        tvTime.text = "本周"
                    }
                    2 -> {
                        tvTime.text = "本月"
                    }
                    3 -> {
                        tvTime.text = "$startTime/$endTime"
                    }
                }
                tvTime.setTextColor(resources.getColor(com.jaltero.ncui.R.color.primary))
            }
        }
    }

    private fun initEvent() {
        // throttleFirst drops further clicks within one second; the arrow icon flips up here and
        // back down in the dismiss listener set in initView.
        RxView.clicks(procedureNameFilter).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            procedureFilterView.show(topLine, selectedProcedure)
            icProcedureIcon.setImageResource(R.drawable.ic_full_up_blue)
        }

        RxView.clicks(timeFilter).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            timeFilterView.show(topLine)
            icTimeIcon.setImageResource(R.drawable.ic_full_up_blue)
        }
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        initWebView()

        procedureFilterView = ProcedureFilterView(this, selectedProcedure)
        // A selection stores the item, its name and its id, then reloads; a null item leaves
        // procedureId null, so loadData shows the placeholder.
        procedureFilterView.onSelectProductListener = { item ->
            selectedProcedure = item
            tvProcedureName.text = item?.procedureName
            tvProcedureName.setTextColor(resources.getColor(com.jaltero.ncui.R.color.primary))
            procedureName = item?.procedureName
            procedureId = selectedProcedure?.id

            loadData()
        }
        procedureFilterView.setOnDismissListener { icProcedureIcon.setImageResource(R.drawable.ic_full_down_blue) }

        timeFilterView = TimeFilterView(this, fragmentManager, state, startTime, endTime)
        // The callback's state shadows the field, so the field is set through this.
        timeFilterView.onStateSelectListener = { state, timeStr, timeStart, timeEnd ->
            this.state = state
            this.startTime = timeStart
            this.endTime = timeEnd

            tvTime.text = timeStr
            tvTime.setTextColor(resources.getColor(com.jaltero.ncui.R.color.primary))

            loadData()
        }
        timeFilterView.setOnDismissListener { icTimeIcon.setImageResource(R.drawable.ic_full_down_blue) }
    }

    private fun initWebView() {
        webview.settings.allowFileAccess = true // 设置支持文件流
        webview.settings.setAppCacheEnabled(true)// 设置允许缓存
        webview.settings.domStorageEnabled = true
        webview.settings.databaseEnabled = true
        webview.settings.useWideViewPort  = true

        // 设置支持JavaScript脚本
        webview.settings.javaScriptEnabled = true
        webview.settings.cacheMode = WebSettings.LOAD_DEFAULT

        // 设置调用后可以直接访问源代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        }

        webview.webViewClient = object : WebViewClient() {

            // 网页加载完成后隐藏进度
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                // Hides the progress view that loadData shows before each load.
                layout_progress.hide()
            }
        }


        val cookie = getCookie(this)
        var index_path = 0
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)//允许接受cookie

        //截取path的指针
        if (cookie.contains("path=/;")) {
            // Adding 7, the length of "path=/;", makes the first part end right after the path
            // attribute; if neither spelling is found, index_path stays 0, so xsrf is empty and
            // ats holds the whole cookie.
            index_path = cookie.indexOf("path=/;") + 7
        } else if (cookie.contains("Path=/;")) {
            index_path = cookie.indexOf("Path=/;") + 7
        }

        //截取字符串
        val xsrf = cookie.substring(0, index_path)
        val ats = cookie.substring(index_path)
        // The third part starts at the index indexOfSon returns for "SESSION".
        val ses = cookie.substring(indexOfSon(cookie, "SESSION", 1))


        //将服务器下发的cookie设置到webview中

        cookieManager.setCookie(mUrl, xsrf)
        cookieManager.setCookie(mUrl, ats)
        cookieManager.setCookie(mUrl, ses)
        // Syncs the three cookies set for mUrl so the page request can send them.
        CookieSyncManager.getInstance().sync()

    }

    fun loadData() {
        // Without a procedure id, the label shows the placeholder, the progress is hidden and no
        // request is made.
        if (procedureId == null) {
            tvProcedureName.text = "工序"
            layout_progress.hide()
            return
        }

        /** Load data(加载数据) **/
        val url = "$mUrl?procedureId=$procedureId&start_time=$startTime&end_time=$endTime"
        // For id 42 the request is mUrl?procedureId=42&start_time=<start>&end_time=<end>.
        layout_progress.show()
        webview.loadUrl(url)
    }

    override fun onDestroy() {
        // Uses the same name|id|start|end|state|username format that getParam parses; a null name
        // or id is written as "null", so that entry is not restored.
        SearchHistoryPreferences.addQrProcedureSearchKey(this, "$procedureName|$procedureId" +
                "|$startTime|$endTime|$state|" + AuthPreference.getUsername(this))

        procedureFilterView.destroy()
        super.onDestroy()
    }
}
