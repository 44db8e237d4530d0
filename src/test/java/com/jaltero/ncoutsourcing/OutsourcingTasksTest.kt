/*
 * Covers the outsourcing module. OutsourcingTasksActivity is reached through an ARouter path, and
 * its status tabs each reload /api/outsourcing/tasks with a different filter.
 * OutsourcingOutActivity posts to /api/outsourcing/out, and OutsourcingOutProgressActivity reads
 * /api/outsourcing/task. openTasks logs in, navigates, captures the started activity and waits for
 * task rows. codes, row and filters read the list titles and the filter parameter of every tasks
 * request, in order. The last test calls formatRelativeDate, formatDecimal and formatRelativeTime
 * directly, with times derived from the current clock.
 */
package com.jaltero.ncoutsourcing

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ProgressBar
import com.alibaba.android.arouter.launcher.ARouter
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.ncoutsourcing.module.ui.OutsourcingOutActivity
import com.jaltero.ncoutsourcing.module.ui.OutsourcingOutProgressActivity
import com.jaltero.ncoutsourcing.module.ui.OutsourcingTasksActivity
import com.jaltero.ncoutsourcing.utils.formatDecimal
import com.jaltero.ncoutsourcing.utils.formatRelativeDate
import com.jaltero.ncoutsourcing.utils.formatRelativeTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The outsourcing tasks by status tab, sending a task out, and its send-out progress. */
@RunWith(RobolectricTestRunner::class)
class OutsourcingTasksTest {
    @get:Rule
    val backend = Backend()

    /** As the menu's outsourcing entry opens it: ARouter's /outSourcing/OutsourcingTasksActivity. */
    private fun openTasks(): OutsourcingTasksActivity {
        val host = Screens.login(backend)
        // greenChannel: ARouter has no interceptor service without its generated classes
        ARouter.getInstance().build("/outSourcing/OutsourcingTasksActivity").greenChannel().navigation(host)
        val screen = Screens.openStarted(host, OutsourcingTasksActivity::class.java)
        // Waits until rows with nco_task_code_text are shown, so callers see the first page.
        Screens.awaitRows(backend, list(screen), R.id.nco_task_code_text)
        return screen
    }

    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.nco_task_list)

    private fun codes(screen: Activity) = Screens.titles(list(screen).also { Screens.rows(it) }, R.id.nco_task_code_text)

    /**
     * Screens.rows with an id yields pairs; the pair whose first part equals code is found, and
     * its second part, the row view, is returned.
     */
    private fun row(screen: Activity, code: String) = Screens.rows(list(screen), R.id.nco_task_code_text).first { it.first == code }.second

    /**
     * There is one entry per tasks request, in the order sent, so the list grows by one with each
     * tab change or reload.
     */
    private fun filters() = Screens.requests(backend, "/api/outsourcing/tasks").map { it.params["filter"] }

    @Test
    fun theTasksOfEachStatusTabAreListedWithTheirDueDates() {
        val screen = openTasks()
        assertEquals("委外任务", screen.supportActionBar?.title)
        assertEquals(listOf("WW-001", "WW-002", "WW-003"), codes(screen))
        // The first load sends the all filter as JSON, with offset 0 and limit 30.
        assertEquals(mapOf("filter" to "{\"all\":1}", "offset" to "0", "limit" to "30"),
                Screens.requests(backend, "/api/outsourcing/tasks").single().params)
        // Due texts start with 还剩 for a future date and 逾期 for a past one, the same prefixes that
        // formatRelativeDate yields below.
        assertTrue(Screens.text(row(screen, "WW-001"), R.id.nco_task_due_text).startsWith("还剩"))
        assertTrue(Screens.text(row(screen, "WW-002"), R.id.nco_task_due_text).startsWith("逾期"))

        val tabs = screen.findViewById<TabLayout>(R.id.nco_tabs)
        // Tabs are chosen by index: tab 5 sends finished, tab 6 closed and tab 3 waitIn, as the
        // filter list at the end shows.
        tabs.getTabAt(5)!!.select()
        backend.await { codes(screen) == listOf("WW-002") }
        tabs.getTabAt(6)!!.select()
        backend.await { codes(screen) == listOf("WW-003") }
        tabs.getTabAt(3)!!.select()
        // Tab 3 yields no tasks, so the wait also counts four requests. This makes sure the empty
        // list comes from the new load and not from the earlier rows.
        backend.await { filters().size == 4 && codes(screen).isEmpty() }
        assertEquals(listOf("{\"all\":1}", "{\"finished\":1}", "{\"closed\":1}", "{\"waitIn\":1}"), filters())
    }

    @Test
    fun sendingOutTakesTheEnteredProcedureAndMaterialQuantities() {
        val tasks = openTasks()
        Screens.tap(row(tasks, "WW-001").findViewById(R.id.nco_task_out_button))
        val screen = Screens.openStarted(tasks, OutsourcingOutActivity::class.java)
        assertEquals("委外转出", screen.supportActionBar?.title)
        val list = screen.findViewById<RecyclerView>(R.id.nco_out_list)
        // There are four rows: two section headers, one procedure row and one material row.
        backend.await { Screens.rows(list).size == 4 }
        assertEquals(listOf("前置工序", "用料名称"), Screens.titles(list, R.id.section_name_text))
        assertEquals("车削", Screens.titles(list, R.id.name_text).single())
        assertEquals("45号圆钢", Screens.titles(list, R.id.material_name_text).single())

        // nothing entered: nothing is sent
        Screens.tap(screen.findViewById(R.id.nco_out_confirm))
        // With no quantity entered, no out request is made.
        assertEquals("请输入转出数量", Screens.lastToast())
        assertTrue(Screens.requests(backend, "/api/outsourcing/out").isEmpty())

        // rows[1] is the procedure row and rows[3] the material row, and the EditText is the
        // second child of each number view.
        val rows = Screens.rows(list)
        (rows[1].findViewById<android.view.ViewGroup>(R.id.number_view).getChildAt(1) as EditText).setText("20")
        (rows[3].findViewById<android.view.ViewGroup>(R.id.material_number_view).getChildAt(1) as EditText).setText("15.5")
        Screens.tap(screen.findViewById(R.id.nco_out_confirm))
        backend.await { screen.isFinishing }
        assertEquals("转出成功", Screens.lastToast())
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
        val body = Screens.body(backend, "/api/outsourcing/out")
        assertEquals(1, body["taskId"].asInt)
        val procedure = body["procedures"].asJsonArray.single().asJsonObject
        // The procedure goes out as processId 31, item 301 and 20.0. Because BigDecimal equals is
        // scale-sensitive, this shows the typed 20 is sent as 20.0.
        assertEquals(listOf(31L, "301", BigDecimal("20.0")),
                listOf(procedure["processId"].asLong, procedure["itemId"].asString, procedure["quantity"].asBigDecimal))
        val material = body["materials"].asJsonArray.single().asJsonObject
        assertEquals(listOf("401", "45号圆钢", BigDecimal("15.5")),
                listOf(material["itemId"].asString, material["itemName"].asString, material["quantity"].asBigDecimal))

        // the list loads again with what the stand-in now holds
        Screens.returnResult(tasks, screen)
        backend.await { filters().size == 2 }
    }

    @Test
    fun theProgressShowsWhatWasSentOfThePlan() {
        val tasks = openTasks()
        Screens.tap(row(tasks, "WW-001").findViewById(R.id.nco_task_progress_button))
        val screen = Screens.openStarted(tasks, OutsourcingOutProgressActivity::class.java)
        assertEquals("转出进度", screen.supportActionBar?.title)
        val list = screen.findViewById<RecyclerView>(R.id.nco_progress_list)
        backend.await { Screens.rows(list).size == 4 }
        val rows = Screens.rows(list)
        assertEquals(listOf("车削", "负责人：张伟", "检验人：李娜", "40", "已转出：60件", "计划转出：100件"),
                listOf(R.id.name_text, R.id.staff_text, R.id.qc_staff_text, R.id.should_num_text, R.id.out_num_text, R.id.total_num_text)
                        .map { Screens.text(rows[1], it) })
        // The bar holds 60 of a max of 100, matching 已转出 and 计划转出.
        assertEquals(60 to 100, rows[1].findViewById<ProgressBar>(R.id.out_progress).let { it.progress to it.max })
        assertEquals(listOf("M-401", "45号圆钢", "50", "已转出：150kg", "计划转出：200kg"),
                listOf(R.id.code_text, R.id.material_name_text, R.id.material_should_num_text, R.id.material_out_num_text, R.id.material_total_num_text)
                        .map { Screens.text(rows[3], it) })
        // Attributes render as name:value followed by two spaces, and the trailing spaces are part
        // of the check.
        assertEquals("直径:30mm  ", Screens.text(rows[3], R.id.attributes_text))
        assertEquals(listOf("/api/outsourcing/task"), Screens.requests(backend, "/api/outsourcing/task").map { it.path })
        assertEquals("1", Screens.requests(backend, "/api/outsourcing/task").single().params["id"])
    }

    @Test
    fun dueDatesAndQuantitiesAreFormatted() {
        // day is the number of milliseconds in one day, used to build day-only date strings
        // relative to now.
        val day = 24 * 60 * 60 * 1000L
        val format = SimpleDateFormat("yyyy-MM-dd")
        val now = System.currentTimeMillis()
        assertEquals("今天", formatRelativeDate(format.format(Date(now)), 0))
        assertEquals("还剩3天", formatRelativeDate(format.format(Date(now + 3 * day)), 0))
        assertEquals("逾期2天", formatRelativeDate(format.format(Date(now - 2 * day)), 0))
        // An unparsable date gives an empty string instead of throwing.
        assertEquals("", formatRelativeDate("not a date", 0))

        // formatDecimal drops trailing zeros at two places: 1.2500 becomes 1.25, 10.000 becomes
        // 10, and null becomes 0.
        assertEquals("1.25", formatDecimal(BigDecimal("1.2500"), 2))
        assertEquals("10", formatDecimal(BigDecimal("10.000"), 2))
        assertEquals("0", formatDecimal(null, 2))

        // plan times are in seconds; a plan that ended two days ago is overdue
        val ended = now / 1000 - 2 * 24 * 3600
        // The end lies 172800 seconds before now, giving 逾期2 天, with a space before the unit
        // unlike formatRelativeDate.
        assertEquals("逾期2 天", formatRelativeTime(ended - 3600, ended, true))
        // A null start gives an empty string.
        assertEquals("", formatRelativeTime(null, ended, true))
        // a plan that ended 23.5 hours ago
        val late = now / 1000 - (23 * 3600 + 1800)
        // An end 84600 seconds (23.5 hours) ago shows as 逾期24 小时: the extra half hour brings the
        // count to 24.
        assertEquals("逾期24 小时", formatRelativeTime(late - 3600, late, true))
        val yearAgo = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.timeInMillis / 1000
        // The single-argument overload formats a time a year back as MM-dd HH:mm, checked against
        // SimpleDateFormat of the same instant.
        assertEquals(SimpleDateFormat("MM-dd HH:mm").format(Date(yearAgo * 1000)), formatRelativeTime(yearAgo))
    }
}
