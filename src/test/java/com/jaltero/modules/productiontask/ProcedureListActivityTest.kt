/*
 * Opens ProcedureListActivity from a plain AppCompatActivity host, with no login or backend, so
 * every row comes from the intent built in open(). Each row's procedure name, done-over-planned
 * quantity and plan-time text is read. Plan times are Unix seconds counted from the same now the
 * expected texts use, so the assertions hold on any day. A row tap looks up the bill's ProcessTask
 * by procedure id and starts ProcedureDetailActivity for a result; an OK result closes the list
 * with OK as well.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import com.jaltero.Screens
import com.jaltero.bean.ProcessTask
import com.jaltero.bean.Procedure
import com.jaltero.modules.productiontask.entities.ProductTask
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

/** The procedures of one product of a production order, opened from its progress tab. */
@RunWith(RobolectricTestRunner::class)
class ProcedureListActivityTest {
    /**
     * One day in seconds, 86400, matching the second-based ProductTask times.
     */
    private val day = 24 * 3600L
    private val now = System.currentTimeMillis() / 1000

    /**
     * Formats now plus the given whole days in the local time zone. For example date(3, "MM-dd ")
     * gives the date three days ahead, followed by a space.
     */
    private fun date(daysFromToday: Int, pattern: String = "yyyy-MM-dd") = SimpleDateFormat(pattern).format(Date((now + daysFromToday * day) * 1000))

    // as ProductProcessFragment builds it: the product's tasks, the bill's procedure tasks, hours, set, state, id, due date
    private fun open(tasks: List<ProductTask>, useDateHour: Int, dueDate: String): ProcedureListActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Procedure 31 maps to task 71 and 32 to task 72. Procedure 33 is not in the bill.
        val processTasks = arrayListOf(ProcessTask(71, Procedure(31, "车削")), ProcessTask(72, Procedure(32, "钻孔")))
        return Screens.open(host, ProcedureListActivity.newIntent(host, ArrayList(tasks), processTasks, useDateHour, 9L, 1, 501L, dueDate),
                ProcedureListActivity::class.java)
    }

    private fun rows(screen: Activity) = Screens.rows(screen.findViewById<RecyclerView>(R.id.recyclerView))

    private fun shown(screen: Activity) = rows(screen).map { row ->
        listOf(R.id.tvProcedureName, R.id.tvQuantity, R.id.tvPlanTime).joinToString(" | ") { Screens.text(row, it) }
    }

    @Test
    fun aProcedureOfTheProductOpensItsDetailAndAChangeClosesTheList() {
        val screen = open(listOf(
                ProductTask(31, "车削", now - 2 * day, now + 3 * day, BigDecimal(30), BigDecimal(40)),
                ProductTask(32, "钻孔", 0, 0, BigDecimal.ZERO, BigDecimal(40))), 0, date(5))
        assertEquals("工序列表", screen.supportActionBar!!.title ?: (screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar)).title)
        // 钻孔 has no plan times, so its text counts down to the order's due date, five days ahead.
        assertEquals(listOf("车削 | 30/40 | ${date(3, "MM-dd ")}结束", "钻孔 | 0/40 | 还剩5天"), shown(screen))

        Screens.tap(rows(screen)[1])
        val detail = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ProcedureDetailActivity::class.java.name, detail.intent.component!!.className)
        assertEquals(72L, detail.intent.getParcelableExtra<ProcessTask>("processingTask")!!.id)
        assertEquals(listOf(9L, 501L), listOf(detail.intent.getLongExtra("procedureSetId", 0), detail.intent.getLongExtra("billId", 0)))
        // State 1 and ids 9 and 501 pass through unchanged from newIntent.
        assertEquals(1, detail.intent.getIntExtra("state", 0))
        shadowOf(screen).receiveResult(detail.intent, Activity.RESULT_OK, null)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun planDatesAreShownByDayOrByHourAndFallBackToTheOrdersDueDate() {
        // by day: a plan that ended two days ago is overdue; with no plan the order's due date counts
        val byDay = open(listOf(
                ProductTask(31, "车削", now - 5 * day, now - 2 * day - 3600, BigDecimal(40), BigDecimal(40)),
                ProductTask(32, "钻孔")), 0, date(-2))
        // The planned end 2 days and 1 hour ago is shown as "逾期2 天" with a space. The due-date
        // fallback is shown as "逾期2天" without one.
        assertEquals(listOf("车削 | 40/40 | 逾期2 天", "钻孔 | 0/0 | 逾期2天"), shown(byDay))

        // by hour: the end's time of day is shown; a procedure without a plan counts to the due hour
        val end = now + 2 * day
        val byHour = open(listOf(
                ProductTask(31, "车削", now - day, end, BigDecimal("12.5"), BigDecimal(40)),
                ProductTask(32, "钻孔")), 1, date(1, "yyyy-MM-dd HH:mm"))
        // By hour, an end two days ahead is shown as "后天" followed by its HH:mm.
        assertEquals("车削 | 12.5/40 | 后天${SimpleDateFormat("HH:mm").format(Date(end * 1000))}结束", shown(byHour)[0])
        assertTrue(shown(byHour)[1], shown(byHour)[1].startsWith("钻孔 | 0/0 | 还剩"))
        // a tap on a procedure the bill does not hold opens nothing
        val other = open(listOf(ProductTask(33, "热处理")), 0, date(1))
        Screens.tap(rows(other)[0])
        // Procedure 33 has no ProcessTask in the bill, so the tap starts nothing.
        assertEquals(null, shadowOf(other).nextStartedActivity)
    }
}
