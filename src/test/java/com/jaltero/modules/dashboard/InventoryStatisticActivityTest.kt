package com.jaltero.modules.dashboard

import android.content.Context
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import com.jaltero.Backend
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The inventory-analysis web report (the dashboard's inventory_analysis_stat entry), and
 * its detail link to the stock material list.
 */
@RunWith(RobolectricTestRunner::class)
class InventoryStatisticActivityTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun theReportOpensWithTheSessionAndItsDetailLinkOpensTheMaterials() {
        val host = Screens.login(backend)
        val url = backend.server.url() + "report/inventory-analysis"
        // as IndexMenuFragment opens the entry
        host.startActivity(InventoryStatisticActivity.newIntent(host, "库存分析", url))
        // The activity is built from the intent the host started, so the extras are those
        // newIntent put in.
        val activity = Robolectric.buildActivity(InventoryStatisticActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val web = activity.findViewById<WebView>(R.id.webview)

        assertEquals("库存分析", activity.supportActionBar!!.title)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        // Login stored this session value, and the report page must carry it as a cookie.
        val session = host.getSharedPreferences("newcore_cookie", Context.MODE_PRIVATE).getString("SESSION", null)!!
        assertTrue(CookieManager.getInstance().getCookie(url).contains("SESSION=$session"))

        // the loading page stays until the page has finished
        val loading = activity.findViewById<LoadingPage>(R.id.loadingPage)
        assertEquals(View.VISIBLE, loading.visibility)
        // The client's callbacks are called by hand; the shadow WebView only records the URL it
        // was asked to load.
        val client = shadowOf(web).webViewClient
        client.onPageFinished(web, url)
        assertEquals(View.GONE, loading.visibility)

        // ordinary links stay in the page; js://webview?type=detail opens the stock materials
        assertFalse(client.shouldOverrideUrlLoading(web, url + "?tab=2"))
        assertTrue(client.shouldOverrideUrlLoading(web, "js://webview?type=summary"))
        // type=summary is consumed but starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(web, "js://webview?type=detail"))
        assertEquals(StockMaterialDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        Screens.idle()
    }
}
