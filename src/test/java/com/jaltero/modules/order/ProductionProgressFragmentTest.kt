/*
 * Tests the production progress tab of the order detail. progressTab opens the detail of order
 * 7001 and moves the ViewPager to page 3. It then waits for the progress request, idling before
 * and after so the fragment is attached and its answer is drawn. There is one row per product of a
 * linked work order. A row opens the procedure list, where the work order can be unlinked, and the
 * link button opens a picker that links another work order. After either screen returns its
 * result, the tab requests the progress again. numbersAfter waits for that request count before
 * reading the work order numbers.
 */
package com.jaltero.modules.order

import android.app.Activity
import android.support.v4.view.ViewPager
import android.view.View
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.result
import com.jaltero.Screens.returnResult
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.Screens.text
import com.jaltero.Screens.titles
import com.jaltero.activity.order.SupplierOrderDetailActivity
import com.jaltero.modules.productiontask.LinkProductionActivity
import com.jaltero.modules.productiontask.ProcedureListLinkActivity
import com.jaltero.ncui.list.NCListView
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The production tab of the order detail, its rows (one per product of a linked work order) and their procedures. */
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class ProductionProgressFragmentTest {
    @get:Rule
    val backend = Backend()

    /**
     * Lazy, so the login happens once per test instance, on first use inside progressTab.
     */
    private val caller by lazy { Screens.login(backend) }

    /** Order 7001's detail on its production tab, once the progress is shown. */
    private fun progressTab(): SupplierOrderDetailActivity {
        val screen = Screens.orderDetail(backend, caller, 7001L)
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 3
        idle()
        backend.await { requests(backend, "/api/order/production/progress").isNotEmpty() }
        idle()
        return screen
    }

    /**
     * single() fails the test if the fragment manager holds no progress fragment or more than one.
     */
    private fun tab(screen: SupplierOrderDetailActivity) = screen.supportFragmentManager.fragments.filterIsInstance<ProductionProgressFragment>().single().view!!

    /** The work order numbers of the rows shown, once the progress has been loaded count times. */
    private fun numbersAfter(screen: SupplierOrderDetailActivity, count: Int): List<String> {
        backend.await { requests(backend, "/api/order/production/progress").size == count }
        idle()
        return rows(tab(screen).findViewById<NCListView>(R.id.ncListView).recyclerView()).map { text(it, R.id.tvNumber) }
    }

    @Test
    fun showsTheProgressAndOpensTheLinkedProcedures() {
        val screen = progressTab()
        assertEquals("7001", requests(backend, "/api/order/production/progress").single().params["orderId"])
        val root = tab(screen)
        val list = rows(root.findViewById<NCListView>(R.id.ncListView).recyclerView())
        assertEquals(listOf("法兰盘（件）", "轴套（个）", "轴承座（件）"), list.map { text(it, R.id.tvProduct) })
        // Two rows share SC20261201 because that work order has two products.
        assertEquals(listOf("SC20261201", "SC20261201", "SC20261202"), list.map { text(it, R.id.tvNumber) })
        assertEquals(listOf("生产中", "生产中", "待派发"), list.map { text(it, R.id.tvState) })
        assertEquals("已完成工序：1/2", text(list[0], R.id.tvProgress))
        assertEquals("销售订单：XS20261201", text(list[0], R.id.tvOrder))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.rl_bottom_bar).visibility)

        // The row opens its product's procedures, where the work order can be unlinked.
        tap(list[0])
        val procedures = openStarted(screen, ProcedureListLinkActivity::class.java)
        assertEquals(listOf("车削", "钻孔"), titles(procedures.findViewById(R.id.recyclerView), R.id.tvProcedureName))
        tap(procedures.findViewById(R.id.fl_disconnect))
        // The procedure screen finishes after the unlink is answered, so waiting for it to finish
        // means the request has been made.
        backend.await { procedures.isFinishing }
        val sent = requests(backend, "/api/order/production/unlink").single().params
        assertEquals("7001" to "501", sent["orderId"] to sent["workOrderId"])
        // result gives the code and data pair; RESULT_OK is the code the tab reloads after, as the
        // second progress request below shows.
        assertEquals(Activity.RESULT_OK, result(procedures).first)

        // Back on the tab, the progress is loaded again, without the unlinked work order.
        returnResult(screen, procedures)
        // Both SC20261201 rows go away together, because the unlink removes the whole work order.
        assertEquals(listOf("SC20261202"), numbersAfter(screen, 2))
    }

    @Test
    fun aLinkedWorkOrderJoinsTheProgress() {
        val screen = progressTab()
        tap(tab(screen).findViewById(R.id.rl_link))
        val link = openStarted(screen, LinkProductionActivity::class.java)
        val choices = link.findViewById<NCListView>(R.id.ncListView).recyclerView()
        backend.await { titles(choices, R.id.tvNumber).isNotEmpty() }
        tap(choices, R.id.tvNumber, "SC20261203")
        tap(link.findViewById(R.id.bt_link))
        backend.await { link.isFinishing }
        // The linked ids are sent as a bracketed list, here holding only 503.
        assertEquals(mapOf("orderId" to "7001", "ids" to "[503]"), requests(backend, "/api/order/production/link").single().params)

        returnResult(screen, link)
        // The new work order's row comes after the existing three.
        assertEquals(listOf("SC20261201", "SC20261201", "SC20261202", "SC20261203"), numbersAfter(screen, 2))
    }
}
