/*
 * Checks the divide screen opened for procedure tasks 401 and 402 of procedure 71. The staff
 * already on the procedure come first, further staff come from the people picker, and machines
 * come from the machine picker. Each picker is driven by ticking list rows and confirming, and its
 * result is handed back to the divide screen with Screens.returnResult; the screen's rows, the
 * logged requests and the posted body are then read. The fake server keeps the saved division, so
 * reopening the screen shows it.
 */
package com.jaltero.procedure.module

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Dividing tasks 401 and 402 of procedure 71 among staff with machines. */
@RunWith(RobolectricTestRunner::class)
class DivideWorkActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Finds the position whose adapter item equals title (first throws if there is none) and
     * clicks it with the adapter's own view for that row.
     */
    private fun pick(list: ListView, title: String) {
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == title }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    }

    /**
     * Picks the names in order, then returns the picker's result to the divide screen; the rows it
     * adds can be read only after returnResult.
     */
    private fun addStaff(screen: DivideWorkActivity, vararg names: String) {
        Screens.tap(screen.findViewById(R.id.flAddStaff))
        val people = Screens.openStarted(screen, SelectPeopleActivity::class.java)
        val staffs = people.findViewById<ListView>(R.id.lvItems)
        backend.await { staffs.adapter != null }
        names.forEach { pick(staffs, it) }
        Screens.tap(people.findViewById(R.id.btnConfirm))
        Screens.returnResult(screen, people)
    }

    @Test
    fun theTasksAreDividedAmongTheChosenStaffWithTheirMachines() {
        val host = Screens.login(backend)
        val screen = Screens.open(host, DivideWorkActivity.newIntent(host, listOf(401L, 402L), 71, null, null), DivideWorkActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        backend.await { Screens.rows(list).size == 1 }
        val origin = Screens.rows(list)[0]
        assertEquals("张伟", Screens.text(origin, R.id.tvStaffName))
        assertEquals("数控车床1号", Screens.text(origin, R.id.tvMachines))
        // A staff member already on the procedure has no delete icon, so the row can't be removed.
        assertEquals(View.GONE, origin.findViewById<View>(R.id.ivDeleteStaff).visibility)

        // Add 李娜 and 王芳 (张伟 is already on the procedure, so not offered), then take 王芳 off again.
        Screens.tap(screen.findViewById(R.id.flAddStaff))
        val people = Screens.openStarted(screen, SelectPeopleActivity::class.java)
        val staffs = people.findViewById<ListView>(R.id.lvItems)
        backend.await { staffs.adapter != null }
        // 张伟 is left out of the offer, and the staff query names both task ids joined by a comma.
        assertEquals(listOf("李娜", "王芳"), (0 until staffs.adapter.count).map { staffs.adapter.getItem(it) })
        assertEquals("401,402", Screens.requests(backend, "/api/production/procedure-staffs").single().params["procedureTaskIds"])
        pick(staffs, "李娜")
        pick(staffs, "王芳")
        Screens.tap(people.findViewById(R.id.btnConfirm))
        Screens.returnResult(screen, people)
        // Row 2 is 王芳, the last one added; deleting it leaves 张伟 and 李娜.
        Screens.tap(Screens.rows(list)[2].findViewById(R.id.ivDeleteStaff))
        assertEquals(listOf("张伟", "李娜"), Screens.rows(list).map { Screens.text(it, R.id.tvStaffName) })
        val added = Screens.rows(list)[1]
        assertEquals("李娜", Screens.text(added, R.id.tvStaffName))
        // A newly added staff member starts with no machine chosen.
        assertEquals("未选择设备", Screens.text(added, R.id.tvMachines))
        assertEquals(View.VISIBLE, added.findViewById<View>(R.id.ivDeleteStaff).visibility)

        // 李娜 works on the second lathe.
        Screens.tap(added.findViewById(R.id.tvAddMachine))
        val picker = Screens.openStarted(screen, SelectMachineActivity::class.java)
        val machines = picker.findViewById<ListView>(R.id.lvItems)
        backend.await { machines.adapter != null }
        // The machine list is requested with procedure 71 as its id parameter.
        assertEquals("71", Screens.requests(backend, "/api/production/machines").single().params["id"])
        pick(machines, "数控车床2号")
        Screens.tap(picker.findViewById(R.id.btnConfirm))
        Screens.returnResult(screen, picker)
        assertEquals("数控车床2号", Screens.text(Screens.rows(list)[1], R.id.tvMachines))

        Screens.tap(screen.findViewById(R.id.btnSubmit))
        backend.await { screen.isFinishing }
        assertEquals(DivideWorkActivity.CODE_ASSIGN_SUCCESS, Screens.result(screen).first)
        assertEquals("成功将2个任务分工给张伟、李娜2人", Screens.lastToast())
        val body = Screens.body(backend, "/api/production/procedure-tasks/assign")
        // Both tasks are listed once, and each remaining staff member is one assignee with the ids
        // of their machines: 11 with 101 for 张伟, and 12 with 102 for 李娜.
        assertEquals("[401,402]", body.get("procedureTaskIds").toString())
        assertEquals("[{\"assigneeId\":11,\"machineIds\":[101]},{\"assigneeId\":12,\"machineIds\":[102]}]", body.get("assignees").toString())

        // opened again, the division shows each one's name and machines
        val again = Screens.open(host, DivideWorkActivity.newIntent(host, listOf(401L, 402L), 71, null, null), DivideWorkActivity::class.java)
        val rows = again.findViewById<RecyclerView>(R.id.recyclerView)
        backend.await { Screens.rows(rows).size == 2 }
        assertEquals(listOf("张伟 数控车床1号", "李娜 数控车床2号"), Screens.rows(rows).map { Screens.text(it, R.id.tvStaffName) + " " + Screens.text(it, R.id.tvMachines) })
    }

    @Test
    fun aStaffPickedAgainAddsNoRowAndTheToastNamesThreeOfFour() {
        // 赵六's staffId differs from his id
        backend.server.collection("procedureStaffs").add(JsonParser().parse("""{"id": 24, "staffId": 14, "staffName": "赵六"}"""))
        val host = Screens.login(backend)
        val screen = Screens.open(host, DivideWorkActivity.newIntent(host, listOf(401L, 402L), 71, null, null), DivideWorkActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        backend.await { Screens.rows(list).size == 1 }
        addStaff(screen, "李娜", "王芳", "赵六")
        addStaff(screen, "赵六")
        // The second pick of 赵六 adds no fifth row, so four staff remain.
        assertEquals(listOf("张伟", "李娜", "王芳", "赵六"), Screens.rows(list).map { Screens.text(it, R.id.tvStaffName) })
        Screens.tap(screen.findViewById(R.id.btnSubmit))
        backend.await { screen.isFinishing }
        // With four staff, the toast names the first three and then the total, where the two-staff
        // case above names both.
        assertEquals("成功将2个任务分工给张伟、李娜、王芳等4人", Screens.lastToast())
    }
}
