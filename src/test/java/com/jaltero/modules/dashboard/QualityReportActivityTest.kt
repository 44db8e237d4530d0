/*
 * Tests open QualityReportActivity with title and url extras, as the dashboard does. It loads
 * procedures from /api/statistics/quality/procedures, 30 a page, takes the first, and loads the
 * report URL with procedureId, start_time and end_time. Two popup filters change these values. The
 * procedure filter ticks the current row and searches by name on the server. The time filter
 * offers fixed ranges or a custom range checked for a missing start, a missing end and a start
 * after the end. setUp swaps RxJava's computation scheduler for a TestScheduler so that tap() can
 * move past each filter's one-second guard. The last choice is stored per user in
 * SearchHistoryPreferences and restored only for that user.
 */
package com.jaltero.modules.dashboard

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.ncbase.auth.User
import com.jaltero.ncui.list.NCListView
import com.jaltero.newcorepro.R
import com.jaltero.preferences.SearchHistoryPreferences
import com.jaltero.util.getCurDateStr
import com.jaltero.util.getMondayOrSunday
import com.jaltero.Screens
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The quality report (the dashboard's quality_report_stat entry) for one procedure and a
 * time range, the range rules of its time filter, and the last choice kept per user.
 */
@RunWith(RobolectricTestRunner::class)
class QualityReportActivityTest {
    @get:Rule
    val backend = Backend()

    /** The filters ignore a second tap within a second; this clock lets the test move on. */
    private val clock = TestScheduler()
    private lateinit var url: String
    private lateinit var host: android.support.v7.app.AppCompatActivity

    @Before
    fun setUp() {
        // This must be set before the activity is opened; tearDown resets the plugins so other
        // tests see the normal scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        url = backend.server.url() + "report/quality"
        host = Screens.login(backend)
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun open(): ActivityController<QualityReportActivity> {
        // as IndexMenuFragment opens the entry
        val intent = Intent(host, QualityReportActivity::class.java)
        intent.putExtra("title", "质量月报")
        intent.putExtra("url", url)
        host.startActivity(intent)
        // The controller is returned so one test can pause, stop and destroy the activity.
        return Robolectric.buildActivity(QualityReportActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun report(activity: QualityReportActivity): String? =
            shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl

    private fun awaitReport(activity: QualityReportActivity, procedureId: Long, start: String, end: String) {
        // With procedure 1 and this week, this is
        // url?procedureId=1&start_time=<Monday>&end_time=<Sunday>.
        val expected = "$url?procedureId=$procedureId&start_time=$start&end_time=$end"
        backend.await { report(activity) == expected }
    }

    private fun tap(view: View) {
        assertTrue(view.performClick())
        Screens.idle()
        // Moving the clock a second after each tap lets the next tap on the same filter through.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * This is the most recently shown popup, so it is read right after opening each filter.
     */
    private fun popup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** The procedure rows of the open procedure filter, with their ticks. */
    private fun procedureRows(content: View): List<Pair<String, View>> {
        val list = content.findViewById<NCListView>(R.id.refresh_recycler_view).recyclerView()
        return Screens.rows(list, 1080, 2000).map { text(it, R.id.item_title) to it }
    }

    private fun ticked(content: View) = procedureRows(content).filter { it.second.findViewById<View>(R.id.item_tick).visibility == View.VISIBLE }.map { it.first }

    private fun pickDate(field: View, year: Int, month: Int, day: Int) {
        tap(field)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months start at 0: pickDate(…, 2026, 12, 20) sends month 11.
        shadowOf(dialog).onDateSetListenerCallback.onDateSet(dialog.datePicker, year, month - 1, day)
        dialog.dismiss()
        Screens.idle()
    }

    @Test
    fun theReportShowsTheFirstProcedureThisWeekThenWhatTheUserPicks() {
        val activity = open().get()
        // This week's Monday and Sunday, the default 本周 range.
        val monday = getMondayOrSunday(1)!!
        val sunday = getMondayOrSunday(2)!!
        awaitReport(activity, 1, monday, sunday)

        // The action bar shows the screen's own label, not the 质量月报 passed in the extras.
        assertEquals("质量报表", activity.supportActionBar!!.title) // the screen's label
        assertEquals("下料", text(activity.window.decorView, R.id.tvProcedureName))
        assertEquals("本周", text(activity.window.decorView, R.id.tvTime))
        val session = host.getSharedPreferences("newcore_cookie", Context.MODE_PRIVATE).getString("SESSION", null)!!
        assertTrue(CookieManager.getInstance().getCookie(url).contains("SESSION=$session"))
        val first = backend.server.requests().single { it.path == "/api/statistics/quality/procedures" }
        // Only offset and limit are sent on the first load: no search term.
        assertEquals(mapOf("offset" to "0", "limit" to "30"), first.params)

        // the procedure filter: the shown procedure is ticked; a search asks the stand-in by name
        tap(activity.findViewById(R.id.procedureNameFilter))
        val procedures = popup().contentView
        assertTrue(popup().isShowing)
        assertEquals(listOf("下料", "焊接", "喷涂", "装配"), procedureRows(procedures).map { it.first })
        assertEquals(listOf("下料"), ticked(procedures))
        val search = procedures.findViewById<EditText>(R.id.search_edit)
        search.setText("焊接")
        // The search runs on the IME search action, not on each keystroke.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        backend.await { procedureRows(procedures).map { it.first } == listOf("焊接") }
        assertEquals("焊接", backend.server.requests().last().params["search"])
        // Tapping a row moves the tick to it; the report changes only on OK.
        procedureRows(procedures).single().second.performClick()
        assertEquals(listOf("焊接"), ticked(procedures))
        tap(procedures.findViewById(R.id.products_ok_btn))
        assertFalse(popup().isShowing)
        // 焊接 has id 2, so the report reloads with procedureId=2 and the same week.
        awaitReport(activity, 2, monday, sunday)
        assertEquals("焊接", text(activity.window.decorView, R.id.tvProcedureName))

        // the time filter: today
        tap(activity.findViewById(R.id.timeFilter))
        val times = popup().contentView
        // state1 is today's range, so start and end are both today's date.
        tap(times.findViewById(R.id.state1))
        tap(times.findViewById(R.id.procurement_state_ok_btn))
        val today = getCurDateStr()!!
        awaitReport(activity, 2, today, today)
        assertEquals("今天", text(activity.window.decorView, R.id.tvTime))
    }

    @Test
    fun aCustomRangeNeedsAStartAnEndAndNoStartAfterTheEnd() {
        val activity = open().get()
        awaitReport(activity, 1, getMondayOrSunday(1)!!, getMondayOrSunday(2)!!)
        tap(activity.findViewById(R.id.timeFilter))
        val times = popup().contentView
        val ok = times.findViewById<View>(R.id.procurement_state_ok_btn)

        // tapping a date field picks the custom row even if the picker is cancelled
        tap(times.findViewById(R.id.btEndTime))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).cancel()
        tap(ok)
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast())
        // A rejected range keeps the popup open.
        assertTrue(popup().isShowing)

        pickDate(times.findViewById(R.id.btStartTime), 2026, 12, 20)
        assertEquals("2026-12-20", text(times, R.id.btStartTime))
        tap(ok)
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast())

        pickDate(times.findViewById(R.id.btEndTime), 2026, 12, 10)
        tap(ok)
        // A start of 12-20 after an end of 12-10 is refused.
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast())
        assertTrue(popup().isShowing)

        pickDate(times.findViewById(R.id.btEndTime), 2026, 12, 31)
        tap(ok)
        assertFalse(popup().isShowing)
        awaitReport(activity, 1, "2026-12-20", "2026-12-31")
        // A custom range is labelled start/end.
        assertEquals("2026-12-20/2026-12-31", text(activity.window.decorView, R.id.tvTime))

        // reset goes back to this week
        tap(activity.findViewById(R.id.timeFilter))
        tap(times.findViewById(R.id.procurement_state_reset_btn))
        // Reset puts the date field back to its placeholder and the choice back to this week.
        assertEquals("开始时间", text(times, R.id.btStartTime))
        tap(ok)
        awaitReport(activity, 1, getMondayOrSunday(1)!!, getMondayOrSunday(2)!!)
        assertEquals("本周", text(activity.window.decorView, R.id.tvTime))
    }

    @Test
    fun theLastChoiceIsKeptForTheSameUserOnly() {
        val controller = open()
        val activity = controller.get()
        awaitReport(activity, 1, getMondayOrSunday(1)!!, getMondayOrSunday(2)!!)
        tap(activity.findViewById(R.id.timeFilter))
        val times = popup().contentView
        // state3 selects this month.
        tap(times.findViewById(R.id.state3))
        tap(times.findViewById(R.id.procurement_state_ok_btn))
        // The helper fills the list with the month's first and last day.
        val month = arrayListOf<String>().apply { com.jaltero.util.getFirstAndLastOfMonth(this) }
        awaitReport(activity, 1, month[0], month[1])
        // The choice is asserted only after destroy, by which time it has been written.
        controller.pause().stop().destroy()
        // The stored value joins the procedure name, its id, the range, 2 for this month, and the
        // user name with "|".
        assertEquals("下料|1|${month[0]}|${month[1]}|2|admin", SearchHistoryPreferences.getQrProcedureSearchKeys(host))

        // the same user comes back to this month
        val again = open().get()
        assertEquals("本月", text(again.window.decorView, R.id.tvTime))
        awaitReport(again, 1, month[0], month[1])

        // another user starts from this week
        var done = false
        // Logging in as another user changes the user the stored choice is checked against.
        User.login(host, "free", "654321") { _, _ -> done = true }
        backend.await { done }
        val other = open().get()
        // The stored entry belongs to admin, so this user gets the default week.
        awaitReport(other, 1, getMondayOrSunday(1)!!, getMondayOrSunday(2)!!)
        assertEquals("本周", text(other.window.decorView, R.id.tvTime))
    }
}
