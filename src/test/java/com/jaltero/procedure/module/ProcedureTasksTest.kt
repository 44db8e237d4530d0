/*
 * Covers the procedure task hub for procedure 3, reached through its ARouter path, and the screens
 * that its menus, search and rows start. The fake server's product tasks, SC20261201, SC20261202
 * and SC20261203, stand for an open task, a finished one with repairs and one in first-article
 * check. Started screens are checked through the Robolectric shadow's started intents and extras,
 * and requests through their logged parameters. The later tests open batch reporting and the task
 * picker for dividing directly through their newIntent functions, and one test checks the day
 * range the today filter sends.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.ZXingActivity
import com.jaltero.ncbase.utils.getSearchHistory
import com.jaltero.ncui.list.NCListView
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import java.util.Calendar

/**
 * The procedure task hub (ARouter /procedure/productionListActivity) of procedure 3,
 * its product search, and the screens their menus and rows open (batch reporting, dividing, repairs).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class ProcedureTasksTest {
    @get:Rule
    val backend = Backend()

    /**
     * Path of the product-task list request; most checks read its latest logged parameters.
     */
    private val products = "/api/production/procedure-products"

    /**
     * Lays the rows out first, then reads each row's product code text.
     */
    private fun codes(list: NCListView): List<String> {
        Screens.rows(list.recyclerView())
        return Screens.titles(list.recyclerView(), R.id.tvProductionCode)
    }

    /**
     * The row whose code text equals code; first() throws if it is missing.
     */
    private fun row(list: NCListView, code: String) = Screens.rows(list.recyclerView(), R.id.tvProductionCode).first { it.first == code }.second

    /**
     * Runs an item of the newest popup by calling the popup's listener directly.
     */
    private fun clickMenu(id: Int) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
    }

    /**
     * Resolves the ARouter path, checks that it lands on ProcedureTasksActivityNew, and starts
     * that activity with the postcard's extras, so procedureId 3 arrives as a long.
     */
    private fun openHub(): ProcedureTasksActivityNew {
        val host = Screens.login(backend)
        val postcard = ARouter.getInstance().build("/procedure/productionListActivity").withLong("procedureId", 3L)
        LogisticsCenter.completion(postcard)
        assertEquals(ProcedureTasksActivityNew::class.java, postcard.destination)
        return Screens.start(ProcedureTasksActivityNew::class.java, Intent(host, postcard.destination).putExtras(postcard.extras))
    }

    @Test
    fun theHubShowsTheProceduresTasksAndItsMenusOpenSearchBatchWorkAndTheMachineFilter() {
        val hub = openHub()
        val list = hub.findViewById<NCListView>(R.id.productsList)
        backend.await { codes(list).size == 3 }
        assertEquals("工序任务", Screens.text(hub.window.decorView, R.id.tvTitle))
        assertEquals(listOf("A100|法兰盘", "A200|轴套", "B100|端盖"), codes(list))
        assertEquals("3", Screens.requests(backend, products).last().params["procedureId"])
        assertEquals("/api/production/procedures/3/attributes", backend.server.requests().first { it.path.endsWith("/attributes") }.path)
        val first = row(list, "A100|法兰盘")
        // A100 has 8 of its 20 done; batch reporting below sends the 12 that are left.
        assertEquals("8/20", Screens.text(first, R.id.tvTotalNumber))
        assertEquals("SC20261201", Screens.text(first, R.id.tvBillNumber))

        // the user may divide procedure 3's tasks: the more menu offers it
        shadowOf(hub).clickMenuItem(R.id.action_more)
        // Dividing shows on the hub's menu; on the search screen opened with false below, it is
        // hidden.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.assignWork).isVisible)
        clickMenu(R.id.batchWork)
        val batch = shadowOf(hub).nextStartedActivityForResult.intent
        assertEquals(BatchWorkActivity::class.java.name, batch.component!!.className)
        assertEquals(3L, batch.getLongExtra("procedureId", 0))
        // itemCount is the three tasks listed.
        assertEquals(3, batch.getIntExtra("itemCount", 0))
        // 分工 picks the tasks to divide, as the search screen's does
        clickMenu(R.id.assignWork)
        val assign = shadowOf(hub).nextStartedActivityForResult.intent
        assertEquals(AssignWorkerActivity::class.java.name, assign.component!!.className)
        assertEquals(3L, assign.getLongExtra("procedureId", 0))

        shadowOf(hub).clickMenuItem(R.id.action_search)
        val search = shadowOf(hub).nextStartedActivityForResult.intent
        assertEquals(SearchProductionActivity::class.java.name, search.component!!.className)
        // The hub opens search with canShare true, unlike the search screen the next test opens
        // with false.
        assertTrue(search.getBooleanExtra("canShare", false))

        // the machines page: its status filter (生产中 and 故障 are statuses 2 and 4) and its search
        hub.findViewById<android.support.v4.view.ViewPager>(R.id.vpTaskPage).currentItem = 1
        Screens.idle()
        assertEquals(View.VISIBLE, hub.findViewById<View>(R.id.ivMachineFilter).visibility)
        Screens.tap(hub.findViewById(R.id.rlMachineFilter))
        val dialog = Screens.latestDialog() as AlertDialog
        // Items 0 and 3 are ticked, with each position also passed as the id.
        dialog.listView.performItemClick(dialog.listView, 0, 0)
        dialog.listView.performItemClick(dialog.listView, 3, 3)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        backend.await { Screens.requests(backend, "/api/production/procedure-machine-tasks").any { it.params["machineStatus"] == "2,4" } }
        shadowOf(hub).clickMenuItem(R.id.action_search)
        val machines = Screens.openStarted(hub, SearchProcedureMachineActivity::class.java)
        backend.server.clearLog()
        // Passing true submits the query at once.
        machines.findViewById<SearchView>(R.id.machineSearchView).setQuery("注塑机1号", true)
        backend.await { Screens.requests(backend, "/api/production/procedure-machine-tasks").any { it.params["search"] == "注塑机1号" } }
        // The machine search keeps the hub's procedureId 3.
        assertEquals("3", Screens.requests(backend, "/api/production/procedure-machine-tasks").last().params["procedureId"])
    }

    @Test
    fun searchingByBillNumberOrScanFindsTheTasksAndTheirRowsOpenTheTaskOrItsRepairs() {
        val host = Screens.login(backend)
        val screen = Screens.open(host, SearchProductionActivity.newIntent(host, 3L, false), SearchProductionActivity::class.java)
        val list = screen.findViewById<NCListView>(R.id.listView)
        val searchView = screen.findViewById<SearchView>(R.id.searchView)
        assertEquals("false", Screens.requests(backend, "/api/production/procedures").single().params["qc"])

        // one task found opens straight away
        searchView.setQuery("SC20261201", true)
        backend.await { codes(list).size == 1 }
        assertEquals("SC20261201", Screens.requests(backend, products).last().params["search"])
        // A single match both toasts its total and opens the task's details by its id 7001, and
        // the query is saved to the search history.
        assertEquals("共20件", Screens.lastToast())
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ProcessDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(7001L, opened.getLongExtra("productsPSectionId", 0))
        assertEquals(listOf("SC20261201"), getSearchHistory(screen, SearchProductionActivity.PROCEDURE_PRODUCTION_HIS_KEY))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tabFilterView).visibility)

        Screens.tap(row(list, "A100|法兰盘").findViewById(R.id.btnDispatch))
        val report = shadowOf(screen).nextStartedActivityForResult.intent
        // The dispatch button opens the task with showReport set.
        assertTrue(report.getBooleanExtra("showReport", false))

        // a finished task offers its records, one to repair its repairs; one in first-article check no report
        searchView.setQuery("SC20261202", true)
        backend.await { codes(list) == listOf("A200|轴套") }
        val done = row(list, "A200|轴套")
        // A finished task has no dispatch button but offers its records, and its tip counts 3 to
        // repair.
        assertEquals(View.GONE, done.findViewById<View>(R.id.btnDispatch).visibility)
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.btnRecord).visibility)
        assertEquals("3个需要返修", Screens.text(done, R.id.tvTip))
        // Clears the details activity started earlier from the queue before the repair tap.
        shadowOf(screen).clearNextStartedActivities()
        Screens.tap(done.findViewById(R.id.btRepair))
        val repairs = Screens.openStarted(screen, RepairTasksActivity::class.java)
        val repairList = repairs.findViewById<ListView>(R.id.lvItems)
        backend.await { repairList.adapter?.count == 1 }
        assertEquals("A200 | 轴套  1/3", repairList.adapter.getItem(0))
        searchView.setQuery("SC20261203", true)
        backend.await { codes(list) == listOf("B100|端盖") }
        // The task in first-article check keeps its dispatch button, but it is disabled.
        assertFalse(row(list, "B100|端盖").findViewById<View>(R.id.btnDispatch).isEnabled)

        // a scanned product code searches its bill number (6th field) and product code (3rd)
        screen.showMorePop()
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.assignWork).isVisible)
        clickMenu(R.id.sacn)
        val scan = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ZXingActivity::class.java.name, scan.intent.component!!.className)
        // Split on the bar, the scanned content gives A200 at index 2 and SC20261202 at index 5,
        // which arrive as itemCode and search.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("content", "c1|1|A200|1|SN1|SC20261202"))
        backend.await { Screens.requests(backend, products).last().params["itemCode"] == "A200" }
        assertEquals("SC20261202", Screens.requests(backend, products).last().params["search"])
        backend.await { codes(list) == listOf("A200|轴套") }
    }

    @Test
    fun batchWorkReportsWhatIsLeftOfEachTaskOfTheFilter() {
        val host = Screens.login(backend)
        val screen = Screens.open(host, BatchWorkActivity.newIntent(host, 3L, "", 1, 0, 0, 0, 2, 0), BatchWorkActivity::class.java)
        val list = screen.findViewById<ListView>(R.id.lvItems)
        backend.await { list.adapter != null }
        // The list is requested once, with status 1.
        assertEquals("1", Screens.requests(backend, products).single().params["status"])
        // the finished task has nothing left
        assertEquals(listOf("SC20261201  A100 | 法兰盘  12"), (0 until list.adapter.count).map { list.adapter.getItem(it) })

        Screens.tap(screen.findViewById(R.id.btnConfirm))
        backend.await { Screens.lastToast() == "批量报工成功" }
        val sent = Screens.requests(backend, "/api/production/job-bookings").single().params
        // The whole remainder is reported as qualified, with 0 unqualified.
        assertEquals(listOf("7001", "12", "0"), listOf(sent["worPtId"], sent["qualifiedQty"], sent["unQualifiedQty"]))
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun aRetriedBatchReportResumesAtTheTaskThatFailed() {
        // 7003's report fails: the booking adds to this row's jbkQuantity, which is no number
        val bad = JsonParser().parse("""{"worPtId": 7003, "jbkQuantity": "x"}""")
        backend.server.collection("machineTasks").add(bad)
        val host = Screens.login(backend)
        val screen = Screens.open(host, BatchWorkActivity.newIntent(host, 3L, "", 0, 1, 0, 0, 2, 0), BatchWorkActivity::class.java)
        backend.await { screen.findViewById<ListView>(R.id.lvItems).adapter?.count == 2 }
        Screens.tap(screen.findViewById(R.id.btnConfirm))
        // Waits until two bookings, 7001 and the failing 7003, were sent and the failure has
        // enabled the button again.
        backend.await { Screens.requests(backend, "/api/production/job-bookings").size == 2 && screen.findViewById<View>(R.id.btnConfirm).isEnabled }
        backend.server.collection("machineTasks").remove(bad)
        Screens.tap(screen.findViewById(R.id.btnConfirm))
        backend.await { Screens.lastToast() == "批量报工成功" }
        // 7001 was booked only once; the retry starts again at 7003.
        assertEquals(listOf("7001", "7003", "7003"), Screens.requests(backend, "/api/production/job-bookings").map { it.params["worPtId"] })
    }

    @Test
    fun theTodayDateFilterAsksForTheWholeDay() {
        val hub = openHub()
        backend.await { codes(hub.findViewById(R.id.productsList)).size == 3 }
        val bar = hub.findViewById<ViewGroup>(R.id.productsTabFilter)
        // Opens the fourth tab of the filter bar, child 3 of its first group.
        Screens.tap((bar.getChildAt(0) as ViewGroup).getChildAt(3))
        Screens.tap(bar.findViewById(R.id.today))
        Screens.tap(bar.findViewById(R.id.confirmCondition))
        backend.await { Screens.requests(backend, products).last().params["start"] != null }
        val day = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val start = day.timeInMillis / 1000
        day.add(Calendar.DAY_OF_MONTH, 1)
        val sent = Screens.requests(backend, products).last().params
        // start is local midnight in seconds, and end is the next midnight minus one second, so on
        // a 24-hour day end = start + 86399.
        assertEquals(listOf("$start", "${day.timeInMillis / 1000 - 1}"), listOf(sent["start"], sent["end"]))
    }

    @Test
    fun dividingTakesTheTickedTasksOfTheFilterToTheDivideScreen() {
        val host = Screens.login(backend)
        val screen = Screens.open(host, AssignWorkerActivity.newIntent(host, 3L, 0, 1, null, 0), AssignWorkerActivity::class.java)
        val list = screen.findViewById<ListView>(R.id.lvItems)
        backend.await { list.adapter?.count == 2 }
        // The task list for dividing is requested with shareStatus 1.
        assertEquals("1", Screens.requests(backend, products).single().params["shareStatus"])
        // Unticking the second task leaves only 7001 to be sent.
        list.setItemChecked(1, false)
        Screens.tap(screen.findViewById(R.id.btnConfirm))
        val divide = shadowOf(screen).nextStartedActivityForResult
        assertEquals(DivideWorkActivity::class.java.name, divide.intent.component!!.className)
        assertEquals(listOf(7001L), divide.intent.getLongArrayExtra("shareAssignees")!!.toList())
        // 分工 on the divide screen closes the picker too
        val divider = Screens.openStarted(screen, DivideWorkActivity::class.java)
        backend.settle()
        Screens.tap(divider.findViewById(R.id.btnSubmit))
        backend.await { divider.isFinishing }
        Screens.returnResult(screen, divider)
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }
}
