/*
 * Robolectric tests that drive the procurement list screen against a per-test Backend and check
 * both what the screen shows and which requests reached the server. Each test opens the list with
 * list(), waits until the first list request has been logged and rows are bound, then acts on
 * rows, filter tabs, the search screen or a row's action button. The helpers read order numbers
 * from the RecyclerView in display order and take the parameters of the newest
 * getProcurementOrders request. Requests are counted across the whole test, so each refreshed call
 * names the running total it expects, and lastQuery is read only after it. Some tests edit the
 * server's "procurements" collection before list() so that the first load already carries the
 * change.
 */
package com.minovia.orderprocurement.procurement.ui

import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.latestDialog
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.ncoutsourcing.module.ui.OutsourcingOutActivity
import com.jaltero.ncui.tabfilter.TabFilterView
import com.minovia.orderprocurement.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The procurement orders as the menu opens them (ARouter, "purchase" and, with the
 * filter extra, "audit_purchase"), their filters and search, and the row button that approves,
 * rejects or finishes an order.
 */
@RunWith(RobolectricTestRunner::class)
class ProcurementListActivityTest {
    /**
     * Rule-managed server and request log; tests that edit collection entries or count requests
     * depend on starting from the same seeded data.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Lazy so the login runs inside the test body, after the Backend rule has been applied, rather
     * than when the test class is constructed.
     */
    private val caller by lazy { Screens.login(backend) }

    /**
     * Navigates by route with the "filter" extra, takes the activity that the caller started, and
     * blocks until a list request is logged and rows are shown, so it only suits data whose first
     * page is not empty.
     */
    private fun list(filter: Boolean = false): ProcurementListActivity {
        ARouter.getInstance().build("/orderprocurement/procurementListActivity").withBoolean("filter", filter)
                .navigation(caller)
        val screen = openStarted(caller, ProcurementListActivity::class.java)
        // The request alone is not enough: its answer must also be bound to the adapter before
        // tests read the rows.
        backend.await { requests(backend, "/api/procurement/getProcurementOrders").isNotEmpty() && numbers(screen).isNotEmpty() }
        return screen
    }

    private fun numbers(screen: android.app.Activity) =
            rows(screen.findViewById<RecyclerView>(R.id.rvProcurements)).map { it.findViewById<TextView>(R.id.tvNumber).text.toString() }

    /**
     * first() throws NoSuchElementException when no shown row has that number, so a missing order
     * fails the test here.
     */
    private fun row(screen: android.app.Activity, number: String) =
            rows(screen.findViewById<RecyclerView>(R.id.rvProcurements)).first { it.findViewById<TextView>(R.id.tvNumber).text == number }

    /**
     * Only the newest request counts, so this reflects whichever screen, the list or the search
     * screen, asked last.
     */
    private fun lastQuery() = requests(backend, "/api/procurement/getProcurementOrders").last().params

    /** Opens filter tab i and returns its panel. */
    private fun openTab(screen: android.app.Activity, i: Int): View {
        // The bar's child 0 holds the tab headers and child 1 the container whose child 0 is the
        // open panel; tapping header i swaps that panel in.
        val bar = screen.findViewById<TabFilterView>(R.id.tabFilter)
        tap((bar.getChildAt(0) as ViewGroup).getChildAt(i))
        return (bar.getChildAt(1) as ViewGroup).getChildAt(0)
    }

    /**
     * The header text follows the chosen value, which lets tests check a selection without
     * reopening the panel.
     */
    private fun tabTitle(screen: android.app.Activity, i: Int) =
            ((screen.findViewById<TabFilterView>(R.id.tabFilter).getChildAt(0) as ViewGroup).getChildAt(i) as TextView).text.toString()

    /** Waits for the count-th list request and lets its answer reach the screen. */
    private fun refreshed(screen: android.app.Activity, count: Int) {
        // count is cumulative over the test: list() makes request 1, so the first filter change
        // waits for 2, the next for 3, and so on.
        backend.await { requests(backend, "/api/procurement/getProcurementOrders").size >= count }
    }

    @Test
    fun browsesAndFiltersOrders() {
        val screen = list()
        // newest first, as sort_type/sort_order ask
        assertEquals(listOf("CG20261204004", "WX20261203003", "CG20261202002", "CG20261201001"), numbers(screen))
        assertEquals("待部门经理审核", row(screen, "CG20261201001").findViewById<TextView>(R.id.tvStatus).text.toString())
        // First page: offset 0 with a page size of 30.
        assertEquals("0", lastQuery()["start"])
        assertEquals("30", lastQuery()["length"])

        (openTab(screen, 1) as ListView).performItemClick(null, 2, 2)
        refreshed(screen, 2)
        assertEquals("2", lastQuery()["procurementOrderType"])
        assertEquals(listOf("WX20261203003"), numbers(screen))
        assertEquals("委外采购单", tabTitle(screen, 1))

        (openTab(screen, 1) as ListView).performItemClick(null, 0, 0)
        refreshed(screen, 3)
        // single() also proves that opening the supplier tab fetched the suppliers exactly once.
        val suppliers = openTab(screen, 2) as LinearLayout
        assertEquals("/api/enterprises/suppliers", requests(backend, "/api/enterprises/suppliers").single().path)
        // In the supplier panel, the ListView is the second child.
        val supplierList = suppliers.getChildAt(1) as ListView
        assertEquals(listOf("全部", "华东钢材", "苏州五金", "华东轴承", "恒力密封"), (0 until supplierList.adapter.count).map { (supplierList.adapter.getItem(it) as com.jaltero.ncbase.service.model.CustomerModel).name })
        // Position 2 is "苏州五金" (index 0 is "全部"), which is sent as supplierIds "502".
        supplierList.performItemClick(null, 2, 2)
        refreshed(screen, 4)
        assertEquals("502", lastQuery()["supplierIds"])
        assertEquals(listOf("CG20261204004", "CG20261202002"), numbers(screen))

        // A row tap starts the detail screen for a result, keyed by the order id (7002 for
        // CG20261202002) and REFRESH_REQUEST, so returning can reload the list.
        tap(row(screen, "CG20261202002"))
        val detail = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ProcurementDetailActivity::class.java.name, detail.intent.component!!.className)
        assertEquals(7002L, detail.intent.getLongExtra("procurementOrderId", 0))
        assertEquals(screen.REFRESH_REQUEST, detail.requestCode)
    }

    @Test
    fun auditMenuStartsWithOrdersAwaitingMyApproval() {
        // The audit menu route passes filter=true, and the first query already carries status code
        // "1".
        val screen = list(filter = true)
        assertEquals("1", lastQuery()["procurementOrderStatus"])
        assertEquals(listOf("CG20261201001"), numbers(screen))
        assertEquals("待我审核", tabTitle(screen, 0))

        // ticking a second state sends both codes
        val states = openTab(screen, 0) as LinearLayout
        // In the state panel, option 5 of the first row group is state code 3; the second child of
        // the bottom row applies the selection and triggers a reload.
        tap(((states.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(5))
        tap((states.getChildAt(1) as ViewGroup).getChildAt(1))
        refreshed(screen, 2)
        // Codes are joined with commas, the preselected 1 first; with more than one state the
        // title changes to "状态(多选)".
        assertEquals("1,3", lastQuery()["procurementOrderStatus"])
        assertEquals("状态(多选)", tabTitle(screen, 0))
    }

    /** Opens the search screen from the list and searches the order number. */
    private fun searchFor(screen: android.app.Activity, number: String): SearchProcurementsActivity {
        // The search screen is started from the list's menu and uses the same list endpoint, so
        // its requests continue the list's count.
        shadowOf(screen).clickMenuItem(R.id.menuSearch)
        val search = openStarted(screen, SearchProcurementsActivity::class.java)
        val box = search.findViewById<EditText>(R.id.etSearch)
        box.setText(number)
        // The IME search action submits the text; no button is involved.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        backend.await { numbers(search).isNotEmpty() }
        return search
    }

    @Test
    fun searchesOrdersByNumber() {
        val screen = list()
        // The search is request 2 overall, so the state change below waits for request 3.
        val search = searchFor(screen, "CG20261202002")
        assertEquals(listOf("CG20261202002"), numbers(search))
        assertEquals("CG20261202002", lastQuery()["search"])

        // the state filter narrows the same search: "已完成" (code 3) finds nothing
        val states = openTab(search, 0) as LinearLayout
        tap(((states.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(5))
        tap((states.getChildAt(1) as ViewGroup).getChildAt(1))
        refreshed(search, 3)
        // Without a preselected state, only code 3 is sent, while the search text is kept in the
        // same query.
        assertEquals("3", lastQuery()["procurementOrderStatus"])
        assertEquals("CG20261202002", lastQuery()["search"])
        // No rows match, so the empty view is shown.
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.tvEmpty).visibility)
    }

    /**
     * Parses the JSON body of the newest audit request.
     */
    private fun auditBody() = Screens.body(requests(backend, "/api/procurement/process/audit").last())

    @Test
    fun approvesOrRejectsTheWaitingStep() {
        val screen = list()
        // An order in a waiting step shows "审核" on its button.
        val button = row(screen, "CG20261201001").findViewById<Button>(R.id.btnAction)
        assertEquals("审核", button.text.toString())
        tap(button)
        val dialog = latestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.etAuditReason)!!.setText("同意")
        // The positive button approves: type 1, together with the order id, the waiting node id
        // and the typed reason.
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { lastToast() == "审核通过" }
        val body = auditBody()
        assertEquals(7001, body["procurementOrderId"].asInt)
        assertEquals(11, body["procurementNodeId"].asInt)
        assertEquals(1, body["type"].asInt)
        assertEquals("同意", body["reason"].asString)
        // single() means exactly one audit request was made, and it used PUT.
        assertEquals("PUT", requests(backend, "/api/procurement/process/audit").single().method)
        // the list reloads: the order waits for its next step
        refreshed(screen, 2)
        assertEquals("待采购审核", row(screen, "CG20261201001").findViewById<TextView>(R.id.tvStatus).text.toString())

        // the same dialog's other button rejects
        tap(row(screen, "CG20261201001").findViewById(R.id.btnAction))
        val again = latestDialog() as AlertDialog
        again.findViewById<EditText>(R.id.etAuditReason)!!.setText("价格过高")
        // The negative button of the same dialog rejects, sent as type 3 with its reason.
        tap(again.getButton(AlertDialog.BUTTON_NEGATIVE))
        backend.await { lastToast() == "已驳回" }
        assertEquals(3, auditBody()["type"].asInt)
        assertEquals("价格过高", auditBody()["reason"].asString)
    }

    @Test
    fun anOrderWithoutSupplierCannotBeApproved() {
        // Entry 0 is order CG20261201001; blanking its customerName leaves it without a supplier.
        backend.server.collection("procurements")[0].asJsonObject.addProperty("customerName", "")
        val screen = list()
        assertEquals("未选择供应商", row(screen, "CG20261201001").findViewById<TextView>(R.id.tvSupplier).text.toString())
        // The button shows a message dialog instead of the reason dialog, and no audit request is
        // sent.
        tap(row(screen, "CG20261201001").findViewById(R.id.btnAction))
        val message = (latestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals("选择供应商后才能审核", message)
        assertTrue(requests(backend, "/api/procurement/process/audit").isEmpty())
    }

    @Test
    fun anApprovedOutsourcedOrderOpensItsOutsourcingTask() {
        Screens.routeFromThisApp()
        // Entry 2 is the WX order; status 2 together with outSourceOrderId 1 turns its button into
        // "完成", which opens the outsourcing task.
        backend.server.collection("procurements")[2].asJsonObject.apply {
            addProperty("orderStatus", 2)
            addProperty("outSourceOrderId", 1)
        }
        val screen = list()
        val button = row(screen, "WX20261203003").findViewById<Button>(R.id.btnAction)
        assertEquals("完成", button.text.toString())
        tap(button)
        // The task is started from the application context, so it is read from the application's
        // shadow, not the activity's.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(OutsourcingOutActivity::class.java.name, started.component!!.className)
        assertEquals(1L, started.getLongExtra("outsourcingId", 0))

        // Starts the task screen with that intent and checks that it loads id 1 with four rows,
        // while no audit was sent for the procurement order.
        val task = Screens.start(OutsourcingOutActivity::class.java, started)
        backend.await { rows(task.findViewById<RecyclerView>(R.id.nco_out_list)).size == 4 }
        assertEquals("1", requests(backend, "/api/outsourcing/task").single().params["id"])
        assertTrue(requests(backend, "/api/procurement/process/audit").isEmpty())
    }

    @Test
    fun finishesAReceivedOrder() {
        val screen = list()
        val button = row(screen, "CG20261202002").findViewById<Button>(R.id.btnAction)
        assertEquals("完成", button.text.toString())
        tap(button)
        val dialog = latestDialog() as AlertDialog
        // The confirmation names the order number before the finish request is sent.
        assertEquals("采购单: CG20261202002 的产品收货数大于采购数，确定完成采购单吗？",
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { lastToast() == "采购单已完成" }
        // Finishing sends the order id as a request parameter, "7002" here.
        assertEquals("7002", requests(backend, "/api/procurement/procurementOrderAuditFinish").single().params["procurementOrderId"])
        refreshed(screen, 2)
        // Waits on the status itself, because the reload's answer can arrive after the request has
        // been logged.
        backend.await { row(screen, "CG20261202002").findViewById<TextView>(R.id.tvStatus).text == "已完成" }
        // A finished order has no action left, so its button is hidden.
        assertEquals(View.GONE, row(screen, "CG20261202002").findViewById<View>(R.id.btnAction).visibility)
    }

    @Test
    fun finishingAnOrderNotFullyReceivedOpensReceiving() {
        // Entry 1 is order 7002; isAllBatchAudit false makes 完成 open receiving instead of the
        // finish dialog.
        backend.server.collection("procurements")[1].asJsonObject.addProperty("isAllBatchAudit", false)
        val screen = list()
        tap(row(screen, "CG20261202002").findViewById(R.id.btnAction))
        assertTrue(screen.supportFragmentManager.findFragmentByTag("ToReceiveFragment") is ToReceiveFragment)
        backend.await { requests(backend, "/api/receive/receiveRecord/v1").isNotEmpty() }
        // The receiving fragment loads the receive records for 7002, and no finish request is
        // made.
        assertEquals("7002", requests(backend, "/api/receive/receiveRecord/v1").single().params["procurementOrderId"])
        assertTrue(requests(backend, "/api/procurement/procurementOrderAuditFinish").isEmpty())
    }

    @Test
    fun receivingFromTheSearchScreenRefreshesTheListBehind() {
        backend.server.collection("procurements")[1].asJsonObject.addProperty("isAllBatchAudit", false)
        val screen = list()
        val search = searchFor(screen, "CG20261202002")
        tap(row(search, "CG20261202002").findViewById(R.id.btnAction))
        backend.await { requests(backend, "/api/receive/receiveRecord/v1").isNotEmpty() }
        tap((latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { lastToast() == "收货成功" }
        // Clears the log so that only requests caused by the returned result are counted.
        backend.server.clearLog()
        // Returning the search screen's result to the list reloads it from the first page: exactly
        // one request, with start "0".
        Screens.returnResult(screen, search)
        backend.settle()
        assertEquals(listOf("0"), requests(backend, "/api/procurement/getProcurementOrders").map { it.params["start"] })
    }
}
