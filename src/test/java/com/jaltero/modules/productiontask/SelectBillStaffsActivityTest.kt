/*
 * Tests SelectBillStaffsActivity as dispatch opens it: for procedure 31 of procedure set 3 and
 * task 701, with an assignee type, a staff type and preselected ids. open waits for loading to
 * finish. commit_btn then puts the choice into the result: the type, procedurePSectionId, and
 * either a staffs list or a group. The tests also check that both loads share one query and that
 * destroying the screen early leaves no staff request recorded.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.Group
import com.jaltero.bean.Staff
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Picking the staff or the group a procedure goes to, as dispatch opens the picker. */
@RunWith(RobolectricTestRunner::class)
class SelectBillStaffsActivityTest {
    @get:Rule
    val backend = Backend()

    private fun open(assigneeType: Int, staffType: Int, selected: List<Long>?): SelectBillStaffsActivity {
        val host = Screens.login(backend)
        // as DispatchTaskActivityNew builds it for procedure 31 of procedure set 3, task 701
        val intent = SelectBillStaffsActivity.newIntent(host, assigneeType, 31L, 3L, staffType, selected, 701L, 0)
        val screen = Screens.open(host, intent, SelectBillStaffsActivity::class.java)
        backend.await { screen.findViewById<View>(R.id.loading_view).visibility == View.GONE }
        return screen
    }

    @Test
    fun theTickedStaffGoBackForTheTask() {
        // assigneeType 0 with staff 12 preselected; the groups and group-staffs requests must
        // carry identical params.
        val screen = open(0, 0, listOf(12L))
        val groups = Screens.requests(backend, "/api/production/bill/groups").single()
        assertEquals(mapOf("assigneeType" to "0", "procedureId" to "31", "procedureSetId" to "3"), groups.params)
        assertEquals(groups.params, Screens.requests(backend, "/api/production/bill/group-staffs").single().params)

        // the production groups with their staff; 李娜 comes ticked
        val list = screen.staffsFragment.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // Group titles follow the returned order, 车削班 then 装配班.
        assertEquals(listOf("车削班", "装配班"), Screens.titles(list.also { Screens.rows(it) }, R.id.group_title))

        // Committing without touching anything returns the preselected staff 12 as the only entry.
        Screens.tap(screen.findViewById(R.id.commit_btn))
        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        assertEquals(0, data!!.getIntExtra("type", -1))
        // Task 701 from the intent comes back as procedurePSectionId.
        assertEquals(701L, data.getLongExtra("procedurePSectionId", 0))
        assertEquals(listOf(12L), data.getParcelableArrayListExtra<Staff>("staffs")!!.map { it.id })
    }

    @Test
    fun closingBeforeTheAnswerStopsTheLoading() {
        val host = Screens.login(backend)
        val intent = SelectBillStaffsActivity.newIntent(host, 0, 31L, 3L, 0, null, 701L, 0)
        // Inside backend.answersAfterTheFirstFrame, the activity runs its whole lifecycle through
        // destroy. After backend.settle, no group-staffs request may be recorded.
        backend.answersAfterTheFirstFrame { Robolectric.buildActivity(SelectBillStaffsActivity::class.java, intent).setup().pause().stop().destroy() }
        backend.settle()
        assertTrue(Screens.requests(backend, "/api/production/bill/group-staffs").isEmpty())
    }

    @Test
    fun onTheGroupTabThePickedGroupGoesBack() {
        // assigneeType and staffType 1 with id 7 preselected; switching to tab_group makes the
        // commit return a group.
        val screen = open(1, 1, listOf(7L))
        Screens.tap(screen.findViewById(R.id.tab_group))

        Screens.tap(screen.findViewById(R.id.commit_btn))
        val data = Screens.result(screen).second!!
        assertEquals(1, data.getIntExtra("type", -1))
        // The group result carries the Group parcelable, here 质检组, and no staffs extra at all.
        assertEquals("质检组", data.getParcelableExtra<Group>("group")!!.groupName)
        assertNull(data.getParcelableArrayListExtra<Staff>("staffs"))
    }
}
