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
import com.jaltero.modules.productiontask.ProcedureListLinkActivity
import com.jaltero.ncui.list.NCListView
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** ORD-38: the production tab of the order detail, its rows (one per product of a linked work order) and their procedures. */
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class ProductionProgressFragmentTest {
    @get:Rule
    val backend = Backend()

    private val caller by lazy { Screens.login(backend) }

    @Test
    fun showsTheProgressAndOpensTheLinkedProcedures() {
        val screen = Screens.orderDetail(backend, caller, 7001L)
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 3
        idle()
        backend.await { requests(backend, "/api/order/production/progress").isNotEmpty() }
        idle()
        assertEquals("7001", requests(backend, "/api/order/production/progress").single().params["orderId"])
        val root = screen.supportFragmentManager.fragments.filterIsInstance<ProductionProgressFragment>().single().view!!
        val list = rows(root.findViewById<NCListView>(R.id.ncListView).recyclerView())
        assertEquals(listOf("法兰盘（件）", "轴套（个）", "轴承座（件）"), list.map { text(it, R.id.tvProduct) })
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
        backend.await { procedures.isFinishing }
        val sent = requests(backend, "/api/order/production/unlink").single().params
        assertEquals("7001" to "501", sent["orderId"] to sent["workOrderId"])
        assertEquals(Activity.RESULT_OK, result(procedures).first)

        // Back on the tab, the progress is loaded again.
        returnResult(screen, procedures)
        backend.await { requests(backend, "/api/order/production/progress").size == 2 }
    }
}
