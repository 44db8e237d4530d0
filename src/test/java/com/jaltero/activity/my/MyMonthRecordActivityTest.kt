/*
 * Drives MyMonthRecordActivity under Robolectric against the Backend rule's server. Each test
 * seeds the myProcessRecords collection, logs in and opens the screen from a bare host activity.
 * It then compares the month-record requests the server logged with the chart header and rows the
 * RecyclerView lays out. openScreen holds the screen's IO work on a TestScheduler until the list
 * has had its first layout, then releases it and waits for more than the header row. The popup
 * month menu is found among the window manager's views, not in the activity's content.
 */
package com.jaltero.activity.my

import com.jaltero.Screens
import com.jaltero.Screens.login
import com.jaltero.Screens.open
import com.jaltero.Screens.idle
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.newcorepro.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import lecho.lib.hellocharts.view.LineChartView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * IndexMyFragment's "月绩效" row opens MyMonthRecordActivity: the quantity reported per
 * month as a line chart, and the month's reports grouped by procedure; the month is picked from
 * the last 12.
 */
@RunWith(RobolectricTestRunner::class)
class MyMonthRecordActivityTest {
    /**
     * The tests hand its await a condition to wait on and read its server's collections and
     * request log.
     */
    @get:Rule
    val backend = Backend()
    /**
     * A plain activity brought up to the resumed state, used here only as the context and launcher
     * for the screen under test.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Only month-record requests count, so login and other calls do not change the sizes the tests
     * compare.
     */
    private fun monthRequests() = backend.server.requests().filter { it.path == "/api/production/my/month-record" }

    /**
     * One month back from now, computed once per test instance; in January this is December of the
     * year before, which the month-switch test handles by comparing years.
     */
    private val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.time

    /** My reports in the stand-in: two made this month and two last month. */
    private fun seedReports() {
        // The collection is emptied first, so only the four records below exist whatever it held
        // before.
        val records = backend.server.collection("myProcessRecords")
        while (records.size() > 0) records.remove(0)
        // createTime is set to the first day of made's month at 09:30, so each record falls inside
        // that month whatever day the test runs.
        fun add(id: Int, procedure: String, code: String, name: String, quantity: Int, qcStatus: Int, made: Date) =
                records.add(JsonParser().parse("""{"processingId": $id, "procedureName": "$procedure",
                    "item": {"code": "$code", "name": "$name", "unit": "件", "attributes": {"材质": "铜"}},
                    "processingNumber": $quantity, "qcStatus": $qcStatus, "yield": 98.5,
                    "createTime": "${SimpleDateFormat("yyyy-MM").format(made)}-01 09:30:00"}"""))
        // This month totals 120 + 45 = 165; record 2 has qcStatus 0, which the screen shows as
        // awaiting QC.
        add(1, "车削", "A100", "法兰盘", 120, 1, Date())
        add(2, "钻孔", "B200", "轴套", 45, 0, Date())
        // Last month totals 80 + 30 = 110, the chart's first point; 车削 occurs in both months, so
        // its group must be rebuilt when the month changes.
        add(3, "车削", "A100", "法兰盘", 80, 1, lastMonth)
        add(4, "焊接", "C300", "支架", 30, 1, lastMonth)
    }

    /**
     * Screens.rows is called with 480 and 20000 to give the list room for every row;
     * findViewHolderForAdapterPosition returns null for rows that were never laid out.
     */
    private fun MyMonthRecordActivity.list(): RecyclerView = findViewById<RecyclerView>(R.id.recyclerview).also { Screens.rows(it, 480, 20000) }

    /**
     * The seed runs before login and before the screen opens, so the first request already sees
     * the data.
     */
    private fun openScreen(seed: () -> Unit = { seedReports() }): MyMonthRecordActivity {
        seed()
        login(backend)
        // As on a phone, the list's first frame (whose header row holds the chart the answer is
        // drawn into) comes before the server's answer: the request waits until the list is laid out.
        val network = TestScheduler()
        // While this handler is set, every Schedulers.io() the screen uses during open is this
        // TestScheduler, so its network work queues instead of running.
        RxJavaPlugins.setIoSchedulerHandler { network }
        val screen = try {
            open(host, Intent(host, MyMonthRecordActivity::class.java), MyMonthRecordActivity::class.java)
        } finally {
            // Reset in finally so that a failing open and later tests get the normal IO scheduler
            // again; work already queued stays on the TestScheduler.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        // Laying the list out before releasing the queued request reproduces the order on a
        // device.
        screen.list()
        // triggerActions runs the queued actions that are due without advancing the scheduler's
        // clock.
        network.triggerActions()
        // Position 0 is the chart header, so more than one item means the answer has been drawn
        // in.
        backend.await { screen.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount > 1 }
        return screen
    }

    /** What each row below the chart shows: a procedure's name, or a report's product. */
    private fun MyMonthRecordActivity.rows(): List<String> {
        val list = list()
        return (1 until list.adapter!!.itemCount).map {
            val row = list.findViewHolderForAdapterPosition(it)!!.itemView
            // Position 0 is skipped. Group headings are bare TextViews and report rows carry
            // name_text, so the row's type decides which text is read.
            if (row is TextView) row.text.toString() else row.findViewById<TextView>(R.id.name_text).text.toString()
        }
    }

    /** The views the app shows in windows of their own (the popup menus). */
    private fun windowViews(): List<View> {
        // Reads WindowManagerGlobal's private mViews list by reflection, because popups are added
        // as windows outside the activity. Copying it into a new ArrayList keeps later window
        // changes out of the returned list.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return ArrayList(field.get(instance) as List<View>)
    }

    @Test
    fun chartsTheMonthsAndGroupsTheReportsByProcedure() {
        val screen = openScreen()
        assertEquals("月绩效", screen.supportActionBar!!.title)
        // The first request carries no month, only the page: offset 0 and limit 30.
        assertEquals(mapOf("offset" to "0", "limit" to "30"), monthRequests().single().params)

        val header = screen.list().findViewHolderForAdapterPosition(0)!!.itemView
        // The header shows the current month as MM月.
        assertEquals(SimpleDateFormat("MM月").format(Date()), header.findViewById<TextView>(R.id.month_text).text.toString())
        // each month's total of my reports
        val line = header.findViewById<LineChartView>(R.id.chart).lineChartData.lines[0]
        // Points are in month order: last month 80 + 30 = 110, then this month 120 + 45 = 165.
        assertEquals(listOf("110", "165"), line.values.map { String(it.labelAsChars) })
        val axis = header.findViewById<LineChartView>(R.id.chart).lineChartData.axisXBottom.values
        assertEquals(listOf(lastMonth, Date()).map { SimpleDateFormat("MM月").format(it) }, axis.map { String(it.labelAsChars) })
        // The viewport top equals the largest point, 165.
        assertEquals(165f, header.findViewById<LineChartView>(R.id.chart).maximumViewport.top)

        // Only this month's records appear: two procedure groups, each heading followed by its
        // reports as code, two spaces, name.
        assertEquals(listOf("车削", "A100  法兰盘", "钻孔", "B200  轴套"), screen.rows())
        // Position 4 is record 2, with qcStatus 0, so it shows the awaiting-QC layout.
        val pending = screen.list().findViewHolderForAdapterPosition(4)!!.itemView
        assertEquals(View.VISIBLE, pending.findViewById<View>(R.id.pending_qc_layout).visibility)
        assertEquals("45", pending.findViewById<TextView>(R.id.quantity_text).text.toString())
    }

    @Test
    fun aFullPageOfOneProcedureLoadsTheNextPageAtTheEnd() {
        // 31 records of one procedure this month, one more than the page size of 30.
        val screen = openScreen {
            val records = backend.server.collection("myProcessRecords")
            while (records.size() > 0) records.remove(0)
            (1..31).forEach {
                records.add(JsonParser().parse("""{"processingId": $it, "procedureName": "车削", "item": {"code": "A$it", "name": "法兰盘", "unit": "件"},
                    "processingNumber": 1, "qcStatus": 1, "createTime": "${SimpleDateFormat("yyyy-MM").format(Date())}-01 09:30:00"}"""))
            }
        }
        assertEquals(32, screen.list().adapter!!.itemCount) // the chart, the procedure and its 30 reports
        // Calls RecyclerView's private dispatchOnScrollStateChanged, so scroll listeners see
        // SCROLL_STATE_IDLE without a simulated touch.
        RecyclerView::class.java.getDeclaredMethod("dispatchOnScrollStateChanged", Int::class.java)
                .apply { isAccessible = true }.invoke(screen.list(), RecyclerView.SCROLL_STATE_IDLE)
        // Waits for both the second request and the refresh spinner stopping, so the count below
        // is read after the page was merged.
        backend.await { monthRequests().size == 2 && !screen.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing }
        assertEquals("30", monthRequests().last().params["offset"])
        // The 31st record joins the existing 车削 group: 32 + 1 = 33, with no second heading.
        assertEquals(33, screen.list().adapter!!.itemCount)
    }

    @Test
    fun anEarlierMonthIsAskedForAndShowsThatMonthsReports() {
        val screen = openScreen()
        val header = screen.list().findViewHolderForAdapterPosition(0)!!.itemView
        // The calendar filter on the header opens a popup, and idle lets it show.
        header.findViewById<View>(R.id.calendar_filter).performClick()
        idle()

        // single() also asserts that exactly one window holds a menu_list.
        val menu = windowViews().mapNotNull { it.findViewById<RecyclerView>(R.id.menu_list) }.single()
        Screens.rows(menu, 480, 4000)
        // Twelve entries, with position 1 being last month, shown as yyyy年MM月.
        assertEquals(12, menu.adapter!!.itemCount)
        val item = menu.findViewHolderForAdapterPosition(1)!!.itemView as TextView
        assertEquals(SimpleDateFormat("yyyy年MM月").format(lastMonth), item.text.toString())

        item.performClick()
        backend.await { monthRequests().size == 2 && !screen.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing }
        // Choosing a month sends it as yyyy-MM and restarts paging at offset 0.
        assertEquals(SimpleDateFormat("yyyy-MM").format(lastMonth), monthRequests().last().params["month"])
        assertEquals("0", monthRequests().last().params["offset"])
        // The header drops the year only when the chosen month lies in the current year, so a
        // January run expects yyyy年MM月.
        val sameYear = SimpleDateFormat("yyyy").format(lastMonth) == SimpleDateFormat("yyyy").format(Date())
        val shown = if (sameYear) SimpleDateFormat("MM月").format(lastMonth) else SimpleDateFormat("yyyy年MM月").format(lastMonth)
        assertEquals(shown, header.findViewById<TextView>(R.id.month_text).text.toString())
        // the month starts over: its groups replace the earlier ones
        assertEquals(listOf("车削", "A100  法兰盘", "焊接", "C300  支架"), screen.rows())
    }
}
