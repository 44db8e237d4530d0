package com.jaltero.activity.chart

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import com.jaltero.Backend
import com.jaltero.ncbase.auth.clearCookie
import com.jaltero.ncbase.auth.getCookie
import com.jaltero.newcorepro.R
import com.jaltero.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A web chart page (the dashboard's daily_production_stat entry) in a WebView that carries
 * the API session.
 */
@RunWith(RobolectricTestRunner::class)
class WebChartActivityTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun aClearedSessionIsNoLongerGivenToThePage() {
        val host = Screens.login(backend)
        assertTrue(getCookie(host).contains("SESSION="))
        clearCookie(host)
        assertEquals("", getCookie(host))
        // nor after a restart, from what was stored
        com.jaltero.ncbase.network.CookieManager.cachedCookies = null
        assertEquals("", getCookie(host))
    }

    @Test
    fun thePageOpensWithTheSessionCookieAndBackWalksItsHistory() {
        val host = Screens.login(backend)
        val url = backend.server.url() + "report/daily-production"
        // as IndexMenuFragment opens the entry
        val intent = Intent(host, WebChartActivity::class.java)
        intent.putExtra("title", "日产表")
        intent.putExtra("url", url)
        host.startActivity(intent)
        val activity = Robolectric.buildActivity(WebChartActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val web = activity.findViewById<FrameLayout>(R.id.parent).getChildAt(0) as WebView

        assertEquals("日产表", activity.supportActionBar!!.title)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        // the cookie text of the API session goes to the page's address
        val session = host.getSharedPreferences("newcore_cookie", Context.MODE_PRIVATE).getString("SESSION", null)!!
        assertTrue(CookieManager.getInstance().getCookie(url).contains("SESSION=$session"))

        // loading shows the progress until the page has finished; the page's title replaces ours
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_progress).visibility)
        shadowOf(web).webViewClient.onPageFinished(web, url)
        Screens.idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_progress).visibility)
        shadowOf(web).webChromeClient.onReceivedTitle(web, "12月日产表")
        assertEquals("12月日产表", activity.supportActionBar!!.title)

        // the user follows a link in the page: back goes to the previous page first, then closes
        shadowOf(web).pushEntryToHistory(url)
        shadowOf(web).pushEntryToHistory("$url/detail")
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        Screens.idle()
    }
}
