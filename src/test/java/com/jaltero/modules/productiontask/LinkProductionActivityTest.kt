/*
 * Tests the screen that links production orders to sales order 7001, opened with orders 501 and
 * 502 already linked. The rows helper pairs each row's number text with its view, and ticked keeps
 * the numbers whose link checkbox is checked. Tests cover ticking single rows, select-all,
 * select-all followed by a search, and a number search with and without a match. Each checks the
 * ids sent to the link endpoint or the empty state.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.modules.procedure.widgets.EmptyLayout
import com.jaltero.modules.productiontask.views.SearchHeaderView
import com.jaltero.ncui.list.NCListView
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Linking production orders to a sales order, opened from its production-progress tab. */
@RunWith(RobolectricTestRunner::class)
class LinkProductionActivityTest {
    @get:Rule
    val backend = Backend()

    private fun open(): LinkProductionActivity {
        val host = Screens.login(backend)
        // as ProductionProgressFragment builds it: sales order 7001, production orders 501 and 502 already linked
        val screen = Screens.open(host, LinkProductionActivity.newIntent(host, 7001L, arrayListOf("501", "502")), LinkProductionActivity::class.java)
        // Rows arrive from the linkable-orders request asynchronously.
        backend.await { numbers(screen).isNotEmpty() }
        return screen
    }

    /**
     * Passing tvNumber makes Screens.rows return pairs of that text and the row view, used below
     * as first and second.
     */
    private fun rows(screen: LinkProductionActivity) =
            Screens.rows(screen.findViewById<NCListView>(R.id.ncListView).recyclerView(), R.id.tvNumber)

    private fun numbers(screen: LinkProductionActivity) = rows(screen).map { it.first }

    private fun ticked(screen: LinkProductionActivity) =
            rows(screen).filter { it.second.findViewById<CheckBox>(R.id.cbLink).isChecked }.map { it.first }

    @Test
    fun theTickedOrdersAreLinkedToTheSalesOrder() {
        val screen = open()
        assertEquals("关联生产单", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("SC20261201", "SC20261202", "SC20261203"), numbers(screen))
        // the orders already linked show ticked and stay so
        assertEquals(listOf("SC20261201", "SC20261202"), ticked(screen))
        // Already linked rows have a disabled checkbox, so the tap on row 1 below leaves it
        // ticked.
        assertFalse(rows(screen)[1].second.findViewById<CheckBox>(R.id.cbLink).isEnabled)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rl_bottom_bar).visibility)

        Screens.tap(rows(screen)[2].second)
        Screens.tap(rows(screen)[1].second)
        assertEquals(listOf("SC20261201", "SC20261202", "SC20261203"), ticked(screen))
        Screens.tap(screen.findViewById(R.id.bt_link))
        backend.await { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
        val call = Screens.requests(backend, "/api/order/production/link").single()
        // Tapping rows sends only the newly ticked 503, not the already linked 501 and 502.
        assertEquals(mapOf("orderId" to "7001", "ids" to "[503]"), call.params)
    }

    @Test
    fun selectAllTicksEveryOrderShown() {
        val screen = open()
        screen.findViewById<CheckBox>(R.id.cb_select).isChecked = true
        assertEquals(listOf("SC20261201", "SC20261202", "SC20261203"), ticked(screen))

        Screens.tap(screen.findViewById(R.id.bt_link))
        backend.await { screen.isFinishing }
        // Unlike single taps, select-all also sends the already linked 501 and 502.
        assertEquals("[501,502,503]", Screens.requests(backend, "/api/order/production/link").single().params["ids"])
    }

    @Test
    fun afterSelectAllASearchLinksOnlyTheOrdersItShows() {
        val screen = open()
        screen.findViewById<CheckBox>(R.id.cb_select).isChecked = true
        search(screen, "SC20261203")
        backend.await { numbers(screen) == listOf("SC20261203") }

        Screens.tap(screen.findViewById(R.id.bt_link))
        backend.await { screen.isFinishing }
        // The search replaces the rows, and only the order still shown is linked, so select-all
        // does not reach rows the search hid.
        assertEquals("[503]", Screens.requests(backend, "/api/order/production/link").single().params["ids"])
    }

    @Test
    fun aNumberSearchShowsThatOrderOrSaysThereIsNone() {
        val screen = open()
        search(screen, "SC20261203")
        backend.await { numbers(screen) == listOf("SC20261203") }
        // last() because the first load also called this endpoint. The search passes the typed
        // text as "number".
        assertEquals("SC20261203", Screens.requests(backend, "/api/order/production/linkable").last().params["number"])

        search(screen, "SC0000")
        backend.await { screen.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
        assertEquals("暂无相关生产单", Screens.text(screen.findViewById<EmptyLayout>(R.id.empty_layout), R.id.tv_tip))
        // With no result, the bottom bar is hidden as well, leaving nothing to link.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rl_bottom_bar).visibility)
    }

    private fun search(screen: LinkProductionActivity, number: String) {
        // The search box is the header's first child.
        val box = screen.findViewById<SearchHeaderView>(R.id.search_header).getChildAt(0) as EditText
        box.setText(number)
        // Fires the search action as the keyboard's search key would, and idle then lets the
        // request go out.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Screens.idle()
    }
}
