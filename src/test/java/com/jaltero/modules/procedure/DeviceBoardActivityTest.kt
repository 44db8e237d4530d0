/*
 * Walks the device board. Each machine group is a ViewPager page of 24 slots with one dot per
 * page, and the board is reached from the machine list's toolbar. The helpers read a page's
 * fragment through DevicePageAdapter, along with its slot names and title; move drives the two
 * number pickers of the move dialog. The tests add a group through the options menu and move a
 * machine to a slot of another group. They rename a group, including once it has vanished on the
 * server, which keeps the old title and shows a toast. They also delete a group after an
 * AlertDialog. Each change is checked both on the pages and in the requests the backend recorded.
 */
package com.jaltero.modules.procedure

import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.modules.procedure.adapters.DevicePageAdapter
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The device board's groups, adding a group, moving a machine, renaming and deleting a group. */
@RunWith(RobolectricTestRunner::class)
class DeviceBoardActivityTest {
    @get:Rule
    val backend = Backend()

    /** Opens the board from the machine list's toolbar (the menu's machine entry) and waits for its first page. */
    private fun board(): DeviceBoardActivity {
        val host = Screens.login(backend)
        val machines = Screens.open(host, DeviceListActivity.newIntent(host), DeviceListActivity::class.java)
        // The toolbar entry is matched by its label; !! fails the test if the toolbar has no such
        // entry.
        Screens.tap(Screens.find<TextView>(machines.findViewById(R.id.toolbar)) { it.text == "设备看板" }!!)
        val screen = Screens.openStarted(machines, DeviceBoardActivity::class.java)
        // Waits for both the adapter and the first slot's name, because a page's machines arrive
        // in a later answer than the groups.
        backend.await { pager(screen).adapter != null && slots(page(screen, 0)).firstOrNull() == "数控车床1号" }
        return screen
    }

    private fun pager(screen: DeviceBoardActivity) = screen.findViewById<ViewPager>(R.id.viewpager)

    /**
     * Fragment.getView is null until the pager has attached the page, so callers wait or idle
     * before reading it.
     */
    private fun page(screen: DeviceBoardActivity, index: Int) = (pager(screen).adapter as DevicePageAdapter).getItem(index) as DeviceBoardFragment

    private fun list(page: DeviceBoardFragment) = page.view!!.findViewById<RecyclerView>(R.id.rv_board)

    /** The names in the page's slots, in order ("" for an empty slot). */
    private fun slots(page: DeviceBoardFragment) = Screens.rows(list(page)).map { Screens.text(it, R.id.tv_device_name) }

    private fun title(page: DeviceBoardFragment) = Screens.text(page.view!!, R.id.tv_title)

    /** Taps the move handle of the machine and answers the move dialog with group (from 1) and slot. */
    private fun move(page: DeviceBoardFragment, machine: String, group: Int, slot: Int) {
        Screens.tap(Screens.rows(list(page)).first { Screens.text(it, R.id.tv_device_name) == machine }.findViewById(R.id.iv_move))
        val dialog = Screens.latestDialog()
        dialog.findViewById<NumberPickerView>(R.id.number_1).smoothScrollToValue(group)
        // The slot value goes out unchanged as the position, as the move test's PUT with position
        // 5 shows.
        dialog.findViewById<NumberPickerView>(R.id.number_2).smoothScrollToValue(slot)
        Screens.tap(dialog.findViewById<View>(R.id.tv_confirm))
    }

    @Test
    fun eachGroupIsAPageShowingItsMachinesInTheirSlots() {
        val screen = board()
        assertEquals("设备看板", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)

        assertEquals(2, pager(screen).adapter!!.count)
        val first = page(screen, 0)
        assertEquals("一车间", title(first))
        assertEquals(24, slots(first).size)
        // Empty slots keep their place with an empty name, so each machine sits at its stored
        // position, here 1 and 3.
        assertEquals(listOf("数控车床1号", "", "数控车床2号", ""), slots(first).take(4))
        // Slot labels count from 1.
        assertEquals(listOf("1", "2", "3"), Screens.rows(list(first)).take(3).map { Screens.text(it, R.id.tv_postion) })
        val dots = screen.findViewById<LinearLayout>(R.id.ll_postion)
        assertEquals(2, dots.childCount)
        // The dot of the page being shown is the selected one.
        assertTrue(dots.getChildAt(0).isSelected)

        pager(screen).currentItem = 1
        Screens.idle()
        assertTrue(dots.getChildAt(1).isSelected)
        backend.await { slots(page(screen, 1)).firstOrNull() == "冲床1号" }
        assertEquals("二车间", title(page(screen, 1)))
        // One groups request serves the whole board, and the second page made one machines request
        // of its own once it was shown.
        assertEquals(1, Screens.requests(backend, "/api/machine-groups").size)
        assertEquals(1, Screens.requests(backend, "/api/machine-groups/2/machines").size)
    }

    @Test
    fun addingAGroupAddsItsPageAndADot() {
        val screen = board()
        // The menu item is passed to onOptionsItemSelected directly instead of being tapped in the
        // toolbar.
        screen.onOptionsItemSelected(shadowOf(screen).optionsMenu.findItem(R.id.action_add_device))
        Screens.idle()
        val dialog = Screens.latestDialog()
        dialog.findViewById<EditText>(R.id.et_page_name).setText("三车间")
        Screens.tap(dialog.findViewById<View>(R.id.tv_confirm))

        backend.await { pager(screen).adapter!!.count == 3 }
        // Filtering on POST separates the create call from the other requests to the same path.
        val post = Screens.requests(backend, "/api/machine-groups").single { it.method == "POST" }
        assertEquals("三车间", post.params["name"])
        assertEquals(3, screen.findViewById<LinearLayout>(R.id.ll_postion).childCount)
        pager(screen).currentItem = 2
        Screens.idle()
        assertEquals("三车间", title(page(screen, 2)))
        backend.await { slots(page(screen, 2)).size == 24 }
        // A new group's page has all 24 of its slots empty.
        assertEquals(24, slots(page(screen, 2)).count { it.isEmpty() })
        assertEquals(1, Screens.requests(backend, "/api/machine-groups/3/machines").size)
    }

    @Test
    fun movingAMachineToAnotherGroupSendsItThereAndEmptiesItsSlot() {
        val screen = board()
        move(page(screen, 0), "数控车床1号", 2, 5)

        backend.await { slots(page(screen, 0)).firstOrNull() == "" }
        val put = Screens.requests(backend, "/api/machine-groups/machines/1").single()
        assertEquals("PUT", put.method)
        // The id parameter is left out of the comparison; the rest says the machine leaves group 1
        // for slot 5 of group 2.
        assertEquals(mapOf("fromGroupId" to "1", "groupId" to "2", "position" to "5"), put.params - "id")
        // The other machine keeps its slot on the first page.
        assertEquals("数控车床2号", slots(page(screen, 0))[2])
    }

    @Test
    fun aMachineMovedToAnotherGroupShowsInItsSlotOnThatPage() {
        val screen = board()
        // The second page is loaded before the move, so the move shows up on a page that already
        // has machines.
        backend.await { slots(page(screen, 1)).firstOrNull() == "冲床1号" }
        move(page(screen, 0), "数控车床1号", 2, 3)

        backend.await { slots(page(screen, 0)).firstOrNull() == "" }
        pager(screen).currentItem = 1
        Screens.idle()
        // The moved machine lands in slot 3, and the empty slot 2 keeps its place.
        assertEquals(listOf("冲床1号", "", "数控车床1号"), slots(page(screen, 1)).take(3))
    }

    @Test
    fun renamingAGroupShowsTheNewNameOrTheFailure() {
        val screen = board()
        val first = page(screen, 0)
        Screens.tap(first.view!!.findViewById<View>(R.id.iv_edit))
        var dialog = Screens.latestDialog()
        assertEquals("一车间", dialog.findViewById<EditText>(R.id.et_page_name).text.toString())
        dialog.findViewById<EditText>(R.id.et_page_name).setText("装配车间")
        Screens.tap(dialog.findViewById<View>(R.id.tv_confirm))

        backend.await { title(first) == "装配车间" }
        assertEquals("装配车间", Screens.requests(backend, "/api/machine-groups/1").single().params["name"])

        // The group is gone on the server meanwhile: the name stays and the failure is toasted.
        backend.server.collection("machineGroups").remove(0)
        Screens.tap(first.view!!.findViewById<View>(R.id.iv_edit))
        dialog = Screens.latestDialog()
        dialog.findViewById<EditText>(R.id.et_page_name).setText("总装车间")
        Screens.tap(dialog.findViewById<View>(R.id.tv_confirm))
        backend.await { Screens.lastToast() == "记录不存在" }
        // The title keeps the previous name when the rename fails.
        assertEquals("装配车间", title(first))
    }

    @Test
    fun deletingAGroupDropsItsPageAfterConfirming() {
        val screen = board()
        Screens.tap(page(screen, 0).view!!.findViewById<View>(R.id.iv_delete))
        val confirm = Screens.latestDialog() as AlertDialog
        // The confirmation message names the group about to be deleted.
        assertTrue(confirm.findViewById<TextView>(android.R.id.message)!!.text.contains("一车间"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        backend.await { pager(screen).adapter!!.count == 1 }
        // The DELETE request carries the first group's id.
        assertEquals("1", Screens.requests(backend, "/api/machine-groups").single { it.method == "DELETE" }.params["id"])
        Screens.idle()
        // The remaining group moves to index 0.
        assertEquals("二车间", title(page(screen, 0)))
    }
}
