/*
 * Runs the procedure QC task screen under Robolectric against the server held by the Backend rule.
 * Each test logs in, opens ProcedureQcTaskActivity for procedure 1 and waits until report rows
 * appear. It then checks the rendered rows and the query parameters recorded for "/api/qc/tasks".
 * The optional third newIntent argument decides whether a status is sent at first. The filter
 * drawer, the search screen reached from the menu and the detail screen started by a row tap each
 * lead to a new task request. The test inspects that request's parameters, or its count, to know
 * that a reload has landed.
 */
package com.jaltero.modules.inspection

import android.app.Activity
import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import com.jaltero.preferences.SearchHistoryPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A procedure's QC tasks, filtered and searched. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class QcTaskListTest {
    /**
     * A JUnit rule whose server records every request, so tests can assert on paths and
     * parameters; JUnit builds a new test instance, and so a new rule, for each test method.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Takes the first RecyclerView inside the refresh view; the !! makes a screen without a list
     * fail here, not at a later assertion.
     */
    private fun list(screen: Activity): RecyclerView = Screens.firstList(screen.findViewById(R.id.refresh_recycler_view))!!

    /** The reporters of the report rows shown (the list laid out as on a phone). */
    private fun reporters(screen: Activity): List<String> {
        // The result of this rows call is dropped on purpose; titles then collects the
        // man_name_text of the rows, in list order.
        Screens.rows(list(screen))
        return Screens.titles(list(screen), R.id.man_name_text)
    }

    /**
     * All recorded task requests in the order they were made, so size counts reloads and last()
     * holds the newest parameters.
     */
    private fun tasks() = Screens.requests(backend, "/api/qc/tasks")

    @Test
    fun tasksAndReportsOfAProcedureWithItsTotalAndATapOpensTheReport() {
        val host = Screens.login(backend)
        // ProcedureListActivity (from the menu, from = 1): no filter
        val screen = Screens.open(host, ProcedureQcTaskActivity.newIntent(host, 1L, 1), ProcedureQcTaskActivity::class.java)
        // The load is asynchronous, so await polls until at least one report row has been bound.
        backend.await { reporters(screen).isNotEmpty() }

        assertEquals("19", Screens.text(screen.window.decorView, R.id.total_number_text))
        // single() also asserts that exactly one row carries code_text, the task row, while three
        // rows carry reporter names.
        val task = Screens.rows(list(screen), R.id.code_text).single().second
        assertEquals("法兰盘", Screens.text(task, R.id.name_text))
        assertEquals("次品 1", Screens.text(task, R.id.unqualified_text))
        assertEquals("8/20件", Screens.text(task, R.id.total_number_text))
        // the admin's tenant reports work on behalf of production (use_help_worker)
        assertEquals(View.VISIBLE, task.findViewById<View>(R.id.help_work_btn).visibility)
        assertEquals(listOf("李娜", "王强", "李娜"), reporters(screen))
        // Index 1 is the second report row, whose QC label, red count and remark flag are checked
        // below.
        val repair = Screens.rows(list(screen), R.id.man_name_text)[1].second
        assertEquals("返修报工6", Screens.text(repair, R.id.qc_number_text))
        assertEquals("6", Screens.text(repair, R.id.red_number_text))
        assertEquals(View.VISIBLE, repair.findViewById<View>(R.id.remark_flag).visibility)
        // Opened with from = 1, the screen sends no status at all, while the next test shows the
        // default sends "1".
        assertNull(tasks().single().params["status"])
        assertEquals("qc_tasks", Screens.requests(backend, "/api/user-center/module/version").single().params["alias"])

        // Tapping the first report row starts the detail screen, whose extras are read back from
        // the shadow's next started activity.
        Screens.tap(Screens.rows(list(screen), R.id.man_name_text)[0].second)
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(ProcedureQcDetailActivity::class.java.name, started.component!!.className)
        assertEquals(9101L, started.getLongExtra("processingId", 0))
        assertEquals("all", started.getStringExtra("qcMethod"))
    }

    @Test
    fun fromTheTaskCardOnlyInspectableWorkShowsAndTheDrawerFiltersByStatusAndMethod() {
        val host = Screens.login(backend)
        // Without the third newIntent argument the request carries status "1" and only two reports
        // are listed.
        val screen = Screens.open(host, ProcedureQcTaskActivity.newIntent(host, 1L), ProcedureQcTaskActivity::class.java)
        backend.await { reporters(screen).isNotEmpty() }
        assertEquals(listOf("李娜", "王强"), reporters(screen))
        assertEquals("1", tasks().single().params["status"])

        Screens.openFilter(screen)
        // Unavailable status plus sample type, confirmed with finish, must make one more request
        // with status "2" and qcMethod "sampling".
        Screens.tap(screen.findViewById(R.id.status_unavailable_btn))
        Screens.tap(screen.findViewById(R.id.type_sample_btn))
        Screens.tap(screen.findViewById(R.id.finish_btn))
        // Waits on the request count before the rows, because the list can still show the old rows
        // once the request is recorded.
        backend.await { tasks().size == 2 }
        backend.await { reporters(screen).size == 1 }
        assertEquals("2", tasks().last().params["status"])
        assertEquals("sampling", tasks().last().params["qcMethod"])
        assertEquals(emptyList<String>(), Screens.titles(list(screen), R.id.code_text))

        // reset shows everything again (status 0 sends no status)
        Screens.tap(screen.findViewById(R.id.reset_btn))
        Screens.tap(screen.findViewById(R.id.finish_btn))
        // After reset and finish, all three reports show as in the unfiltered case, and neither
        // status nor qcMethod is sent.
        backend.await { reporters(screen).size == 3 }
        assertNull(tasks().last().params["status"])
        assertNull(tasks().last().params["qcMethod"])
    }

    @Test
    fun searchingByBillNumberTypedPickedFromHistoryOrScanned() {
        val host = Screens.login(backend)
        // Opened with from = 1, and the search menu item starts SearchQcProductActivity, picked up
        // by openStarted.
        val tasksScreen = Screens.open(host, ProcedureQcTaskActivity.newIntent(host, 1L, 1), ProcedureQcTaskActivity::class.java)
        tasksScreen.onOptionsItemSelected(shadowOf(tasksScreen).optionsMenu.findItem(R.id.search))
        val screen = Screens.openStarted(tasksScreen, SearchQcProductActivity::class.java)
        val search = screen.findViewById<SearchView>(R.id.search_view)

        // Passing submit = true runs the search at once. The key is sent as the "search"
        // parameter, the history tags are hidden, and the key is stored in the procedure search
        // history.
        search.setQuery("SC20261202", true)
        backend.await { reporters(screen).isNotEmpty() }
        assertEquals(listOf("王强"), reporters(screen))
        assertEquals("SC20261202", tasks().last().params["search"])
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tags_layout).visibility)
        assertEquals(listOf("SC20261202"), SearchHistoryPreferences.getProcedureSearchKeys(screen))

        // a product code: its sixth field is the bill number
        screen.onDecodeResult("c1|1|A100|1|SN1|SC20261203")
        // Each decoded code must lead to a new request with the extracted key before its rows are
        // checked.
        backend.await { tasks().last().params["search"] == "SC20261203" }
        backend.await { reporters(screen) == listOf("李娜") }
        // a "#!" code carries the key itself
        screen.onDecodeResult("#!SC20261201")
        backend.await { tasks().last().params["search"] == "SC20261201" }

        // A row of the search results opens the same detail screen as the task list does.
        Screens.tap(Screens.rows(list(screen), R.id.man_name_text)[0].second)
        assertEquals(ProcedureQcDetailActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRowCountsDefectivePiecesAsItsReportAndAReportWithNothingLeftIsNoLongerInspectable() {
        // the report 9101 has two pieces left to inspect
        backend.server.collection("qcDetails")[0].asJsonObject.addProperty("needQCQuantity", 2)
        backend.server.collection("qcTasks")[1].asJsonObject.addProperty("needQCQuantity", 2)
        val host = Screens.login(backend)
        val screen = Screens.open(host, ProcedureQcTaskActivity.newIntent(host, 1L), ProcedureQcTaskActivity::class.java)
        backend.await { reporters(screen).isNotEmpty() }
        // Gives the unqualified text only while the view is visible and "" otherwise, so a hidden
        // label and an empty one compare alike.
        val shown = { root: View -> root.findViewById<TextView>(R.id.qc_unqualified_text).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" } }
        // 外观 passes, 外径 out of its limits: the piece goes where choice says (repair when none), then the report shows
        fun inspect(choice: Int?, reloads: Int): List<String> {
            // Each call taps the first report row, which after the first inspection is still the
            // same report while it remains listed.
            Screens.tap(Screens.rows(list(screen), R.id.man_name_text)[0].second)
            val detail = Screens.openStarted(screen, ProcedureQcDetailActivity::class.java)
            // The detail's pager gets an adapter only once its data has loaded; idle then runs the
            // pending layout work.
            backend.await { detail.findViewById<ViewPager>(R.id.viewpager).adapter != null }
            Screens.idle()
            val items = detail.findViewById<LinearLayout>(R.id.qc_container)
            items.getChildAt(0).findViewById<CheckBox>(R.id.item_check).performClick()
            (items.getChildAt(1).findViewById<LinearLayout>(R.id.result_layout).getChildAt(0) as EditText).setText("50.3")
            Thread.sleep(1100)
            Screens.tap(detail.findViewById(R.id.update_btn))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // With choice null no option is clicked, so the dialog is confirmed with whatever it
            // preselects.
            choice?.let { dialog.findViewById<View>(it)!!.performClick() }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The count of detail requests is cumulative over both calls, which is why the first
            // waits for 2 and the second for 4.
            backend.await { Screens.requests(backend, "/api/qc/processings/9101").size == reloads }
            val report = listOf(Screens.text(detail.window.decorView, R.id.qc_total_number_text), shown(detail.window.decorView))
            // Back, finish and returnResult hand the detail's result to the task screen, after
            // which a new task request is expected.
            detail.onBackPressed()
            detail.finish()
            Screens.returnResult(screen, detail)
            return report
        }
        // a repaired piece is no 次品, on the report as on its row
        assertEquals(listOf("3/10件", ""), inspect(null, 2))
        backend.await { tasks().size == 2 }
        assertEquals("", shown(Screens.rows(list(screen), R.id.man_name_text)[0].second))
        // a piece taken on (继续加工) is
        assertEquals(listOf("4/10件", "次品1"), inspect(R.id.item_go_on, 4))

        // With nothing left to inspect, the report drops out of the default status-1 list after
        // the third task request.
        backend.await { tasks().size == 3 && reporters(screen) == listOf("王强") }
        Screens.openFilter(screen)
        // The unavailable status brings it back beside the other report, its row reading "次品 1"
        // with a space.
        Screens.tap(screen.findViewById(R.id.status_unavailable_btn))
        Screens.tap(screen.findViewById(R.id.finish_btn))
        backend.await { tasks().size == 4 && reporters(screen).size == 2 }
        assertEquals(listOf("4/10件", "5/5个"), Screens.titles(list(screen), R.id.qc_total_number_text))
        assertEquals("次品 1", Screens.titles(list(screen), R.id.qc_unqualified_text)[0])
    }
}
