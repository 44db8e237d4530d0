/*
 * Each test starts SelectUpdateStaffsActivity through a real startActivityForResult from a host,
 * then builds it from the captured intent, so every newIntent overload is checked as its callers
 * use it. The picker either loads staff from /api/production/report-staffs, sending groupId and
 * qc, or shows a passed list with no call at all. It groups names under their pinyin initials,
 * searches by name or by pinyin, and finishes with RESULT_OK, a "staff" parcelable and any
 * userData bundle it was given. Helpers read the A–Z list, submit a query through the toolbar's
 * SearchView and read the result off the picker's shadow.
 */
package com.jaltero.modules.comm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.bean.Staff
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.Screens
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Picking the staff member a QC report is made by. */
@RunWith(RobolectricTestRunner::class)
class SelectUpdateStaffsActivityTest {
    @get:Rule
    val backend = Backend()

    /** Starts the picker from a host activity with the intent its caller builds, for a result. */
    private fun start(login: Boolean = true, build: (Activity) -> Intent): SelectUpdateStaffsActivity {
        // A host without login has no session, so the server turns the load down with 401.
        val host = if (login) Screens.login(backend)
        else Robolectric.buildActivity(android.support.v7.app.AppCompatActivity::class.java).setup().get()
        host.startActivityForResult(build(host), 2)
        // The started intent is taken from the host's shadow, which also checks that the caller's
        // intent targets the picker.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(SelectUpdateStaffsActivity::class.java.name, started.intent.component!!.className)
        // The result is read from this activity's shadow; it is never delivered back to the host.
        return Robolectric.buildActivity(SelectUpdateStaffsActivity::class.java, started.intent).setup().get()
    }

    private fun indexList(activity: Activity): RecyclerView =
            activity.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).recyclerView()

    private fun search(activity: Activity, query: String) {
        Screens.idle()
        val item = activity.findViewById<Toolbar>(R.id.toolbar27).menu.findItem(R.id.app_bar_search)
        (item.actionView as SearchView).setQuery(query, true)
        Screens.idle()
    }

    private fun pickedStaff(activity: Activity): Staff {
        // Call this only after a tap: until the picker sets a result, the code is RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        return shadowOf(activity).resultIntent.getParcelableExtra("staff")
    }

    @Test
    fun qcReporterIsPickedFromTheGroupsAToZList() {
        // as ProcedureQcUpdateFragment opens it for a task assigned to QC group 7, with 刘洋 chosen
        val activity = start { SelectUpdateStaffsActivity.newIntent(it, 7L, 22L, true) }
        val list = indexList(activity)
        // More than one title means rows beyond a single header have arrived.
        backend.await { Screens.titles(list, R.id.title_text).size > 1 }

        assertEquals("报工人", activity.supportActionBar!!.title)
        // Section headers sit before their names: C for 陈, L for 刘, O for 欧阳.
        assertEquals(listOf("C", "陈静", "L", "刘洋", "O", "欧阳明"), Screens.titles(list, R.id.title_text))
        val call = backend.server.requests().single { it.path == "/api/production/report-staffs" }
        assertEquals("7", call.params["groupId"])
        assertEquals("true", call.params["qc"])
        assertEquals(View.GONE, activity.findViewById<LoadingPage>(R.id.loading_view).visibility)
        val current = Screens.rows(list, R.id.title_text).first { it.first == "刘洋" }.second
        assertTrue(current.findViewById<TextView>(R.id.title_text).isSelected)

        Screens.tap(list, R.id.title_text, "陈静")
        val staff = pickedStaff(activity)
        assertEquals(21L, staff.id)
        assertEquals("陈静", staff.name)
    }

    @Test
    fun withoutAGroupAllInspectorsAreListedSearchedAndTheUserDataComesBack() {
        val userData = Bundle().apply { putInt("row", 3) }
        // 23 is left out of the list, and the bundle comes back untouched in the result.
        val activity = start { SelectUpdateStaffsActivity.newIntent(it, null, null, true, listOf(23L), userData) }
        val list = indexList(activity)
        backend.await { Screens.titles(list, R.id.title_text).size > 1 }
        // no group sent; 欧阳明 (23) is filtered out
        assertFalse(backend.server.requests().single { it.path == "/api/production/report-staffs" }.params.containsKey("groupId"))
        // 李丽 and 刘洋 share the L header; li sorts before liu.
        assertEquals(listOf("C", "陈静", "L", "李丽", "刘洋"), Screens.titles(list, R.id.title_text))

        // a submitted query swaps the A–Z list for the matches, by name or by pinyin
        search(activity, "li")
        val results = activity.findViewById<RecyclerView>(R.id.result_recycler_view)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.search_result_view).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.index_recycler_view).visibility)
        // A query of "li" matches both by pinyin, and the results keep their own order, not the
        // index order.
        assertEquals(listOf("刘洋", "李丽"), Screens.titles(results, R.id.title_text))
        search(activity, "王")
        assertEquals("无结果", activity.findViewById<TextView>(R.id.empty_text).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_text).visibility)

        // the first back press returns to the A–Z list and keeps the screen
        search(activity, "陈")
        // With results shown, back only hides them and leaves the picker open.
        activity.onBackPressed()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_result_view).visibility)
        assertFalse(activity.isFinishing)

        search(activity, "李")
        Screens.tap(results, R.id.title_text, "李丽")
        assertEquals(24L, pickedStaff(activity).id)
        assertEquals(3, shadowOf(activity).resultIntent.getBundleExtra("userData").getInt("row"))
        // One call in all: the searches run over the list already loaded.
        assertEquals(1, backend.server.requests().count { it.path == "/api/production/report-staffs" })
    }

    @Test
    fun passedOperatorsAreListedWithoutACall() {
        // The input isn't sorted; the index orders it by initial: L, W, Z.
        val operators = arrayListOf(Staff(12, "李娜"), Staff(11, "张伟"), Staff(13, "王芳"))
        val activity = start { SelectUpdateStaffsActivity.newIntent(it, operators, true) }
        val list = indexList(activity)
        assertEquals(listOf("L", "李娜", "W", "王芳", "Z", "张伟"), Screens.titles(list, R.id.title_text))
        assertTrue(backend.server.requests().none { it.path == "/api/production/report-staffs" })

        // the search runs over the passed list
        search(activity, "zhang")
        val results = activity.findViewById<RecyclerView>(R.id.result_recycler_view)
        Screens.tap(results, R.id.title_text, "张伟")
        assertEquals(11L, pickedStaff(activity).id)

        // an empty list says so
        val empty = start { SelectUpdateStaffsActivity.newIntent(it, arrayListOf(), true) }
        assertEquals("没有符合条件报工人", empty.findViewById<TextView>(R.id.empty_text).text.toString())
    }

    @Test
    fun aFailedLoadShowsTheServersMessage() {
        // not logged in: the stand-in answers 401
        start(login = false) { SelectUpdateStaffsActivity.newIntent(it, 7L, null, false) }
        backend.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
    }
}
