/*
 * Tests AssignWorkHistoryActivity, which pages one product's work reports from
 * /api/production/bill/work-reports by bill and item and narrows them by procedure and SN code.
 * open() builds the intent with bill 501 and the bill's two procedure tasks. It then waits for the
 * loading view to go before rows are read. reports() joins six text views of each row that has a
 * procedure name and skips other rows. The last test reaches the same screen, and
 * QcHistoryActivity, from the product tab of a production order detail.
 */
package com.jaltero.modules.productiontask

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.ProcessTask
import com.jaltero.bean.Procedure
import com.jaltero.widgets.RefreshRecyclerView
import com.jaltero.widgets.SearchLayout
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar

/** The work reports of one product of a production order, opened from its progress tab. */
@RunWith(RobolectricTestRunner::class)
class AssignWorkHistoryActivityTest {
    @get:Rule
    val backend = Backend()

    private fun open(itemId: String): AssignWorkHistoryActivity {
        val host = Screens.login(backend)
        // as ProductProcessFragment builds it: bill 501, the product shown, the bill's procedure tasks
        val tasks = arrayListOf(ProcessTask(71, Procedure(31, "车削")), ProcessTask(72, Procedure(32, "钻孔")))
        val screen = Screens.open(host, AssignWorkHistoryActivity.newIntent(host, 501L, itemId, tasks), AssignWorkHistoryActivity::class.java)
        // The loading view is gone once the first page is in, even an empty one, which the
        // empty-product test relies on.
        backend.await { screen.findViewById<View>(R.id.loading_view).visibility == View.GONE }
        return screen
    }

    private fun list(screen: AssignWorkHistoryActivity) = Screens.firstList(screen.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view))!!

    private fun reports(screen: AssignWorkHistoryActivity) = Screens.rows(list(screen)).mapNotNull { row ->
        row.findViewById<android.widget.TextView>(R.id.tvProcedureName)?.let {
            listOf(R.id.tvProcedureName, R.id.tvStaffText, R.id.tvMachines, R.id.tvAssignWorkCount, R.id.tvRepairCount, R.id.tvAssignWorkType)
                    .joinToString(" | ") { id -> Screens.text(row, id) }
        }
    }

    @Test
    fun theProductsWorkReportsAreListed() {
        val screen = open("301")
        // Each row reads procedure, staff, machines, report count, repair count and report type;
        // the second report is a repair report with 5 repaired.
        assertEquals(listOf("车削 | 张伟 | CNC-01 | 100 | 0 | 正常报工", "钻孔 | 李娜 | 钻床-02 | 50 | 5 | 返修报工"), reports(screen))
        val call = Screens.requests(backend, "/api/production/bill/work-reports").single()
        // The first page is offset 0 with limit 30; procedureIds and sn are absent when nothing
        // filters.
        assertEquals(mapOf("workOrderId" to "501", "itemId" to "301", "offset" to "0", "limit" to "30"), call.params)
    }

    @Test
    fun theProcedureFilterAndTheSnSearchNarrowTheReports() {
        val screen = open("301")
        Screens.openFilter(screen)
        val procedures = screen.findViewById<RecyclerView>(R.id.rvProcedureList)
        // Screens.rows runs on the drawer list first, so its rows are laid out before titles reads
        // them.
        assertEquals(listOf("车削", "钻孔"), Screens.titles(procedures.also { Screens.rows(it) }, R.id.stock_task_filter_process_item_name))
        Screens.tap(procedures, R.id.stock_task_filter_process_item_name, "钻孔")
        Screens.tap(screen.findViewById(R.id.finish_btn))
        backend.await { reports(screen).size == 1 }
        assertEquals("钻孔", reports(screen).single().substringBefore(" |"))
        // The filter sends procedure ids, not task ids: 钻孔 goes as 32, its Procedure id, not 72,
        // its task's.
        assertEquals("32", Screens.requests(backend, "/api/production/bill/work-reports").last().params["procedureIds"])

        // both procedures (the drawer's done button takes one tap a second), then one SN code
        Thread.sleep(1100)
        // Tapping 车削 adds to the pick, so both procedures are now chosen.
        Screens.tap(procedures, R.id.stock_task_filter_process_item_name, "车削")
        Screens.tap(screen.findViewById(R.id.finish_btn))
        backend.await { reports(screen).size == 2 }
        val box = Screens.find<EditText>(screen.findViewById<SearchLayout>(R.id.searchLayout))!!
        box.setText("SN001")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        backend.await { reports(screen).size == 1 }
        assertEquals("车削", reports(screen).single().substringBefore(" |"))
        // procedureIds keeps pick order, 32 then 31, joined by commas; sn joins the procedure
        // filter, and offset is back at 0 for the new search.
        assertEquals(mapOf("workOrderId" to "501", "itemId" to "301", "procedureIds" to "32,31", "sn" to "SN001", "offset" to "0", "limit" to "30"),
                Screens.requests(backend, "/api/production/bill/work-reports").last().params)
    }

    @Test
    fun aProductWithoutReportsSaysSo() {
        val screen = open("302")
        // An item with no reports shows the empty layout.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llEmptyLayout).visibility)
    }

    @Test
    fun aReportOfThisDayAYearAgoShowsItsDateNotToday() {
        val yearAgo = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.time
        val now = Calendar.getInstance().time
        // Two reports for item 309 go straight into the server's collection, 11 dated a year ago
        // and 12 now; createTime is in seconds, hence the division by 1000.
        listOf(11 to yearAgo, 12 to now).forEach { (id, time) ->
            backend.server.collection("workReports").add(JsonParser().parse(
                    """{"id": $id, "workOrderId": 501, "itemId": "309", "procedureId": 31, "procedureName": "车削", "operatorName": "王芳", "createTime": ${time.time / 1000}, "jbkMount": 1, "repair": false}"""))
        }
        val screen = open("309")
        // Only a report from today gets the 今天 prefix with the time; the one from the same day a
        // year ago shows month, day and time.
        assertEquals(listOf(SimpleDateFormat("MM-dd HH:mm").format(yearAgo), "今天 " + SimpleDateFormat("HH:mm").format(now)),
                Screens.rows(list(screen)).map { Screens.text(it, R.id.tvDate) })
    }

    @Test
    fun aBillWithoutProcedureTasksOpensItsWorkReportsAndQcHistory() {
        val host = Screens.login(backend)
        // bill 601 (pending) has a product but no processing_task
        val detail = backend.answersAfterTheFirstFrame {
            Screens.open(host, ProductionOrderDetailActivity.newInstance(host, 601, "SC20261301", 0, 0), ProductionOrderDetailActivity::class.java)
        }
        backend.settle()
        // The product tab is the single ProductProcessFragment among the detail's fragments.
        val tab = detail.supportFragmentManager.fragments.filterIsInstance<ProductProcessFragment>().single().view!!
        Screens.tap(tab.findViewById(R.id.btnOpenAssignWorkHistory))
        val screen = Screens.openStarted(detail, AssignWorkHistoryActivity::class.java)
        backend.await { screen.findViewById<View>(R.id.loading_view).visibility == View.GONE }
        // Bill 601 has no procedure tasks, yet the history opens and asks without procedureIds.
        assertEquals(mapOf("workOrderId" to "601", "itemId" to "301", "offset" to "0", "limit" to "30"),
                Screens.requests(backend, "/api/production/bill/work-reports").single().params)
        // The QC history button on the same tab opens QcHistoryActivity.
        Screens.tap(tab.findViewById(R.id.btnQcHistory))
        val qc = Screens.openStarted(detail, QcHistoryActivity::class.java)
        backend.await { qc.findViewById<View>(R.id.loading_view).visibility == View.GONE }
        // The QC records are asked for with the same bill, item and paging as the work reports.
        assertEquals(mapOf("workOrderId" to "601", "itemId" to "301", "offset" to "0", "limit" to "30"),
                Screens.requests(backend, "/api/production/bill/qc-records").single().params)
    }
}
