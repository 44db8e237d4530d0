/*
 * Checks two machine pickers. DevicesDialog is multi-select over two tabs: the first lists a
 * procedure's machines with the current choice ticked, and the second lists only the chosen ones
 * with a delete button on each. It hands the final choice back when OK is pressed.
 * SingleDeviceDialog lists a task's machines and returns one tapped machine, closing at once. Both
 * load their rows from the backend for the given id.
 */
package com.jaltero.widgets

import com.jaltero.Screens
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.bean.MachineItem
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** DevicesDialog (machines of a procedure) and SingleDeviceDialog (a task's machine). */
@RunWith(RobolectricTestRunner::class)
class DevicesDialogTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun machinesOfAProcedureAreChosenOnTwoTabs() {
        val activity = Screens.login(backend)
        val dialog = DevicesDialog(activity)
        var chosen: List<MachineItem>? = null
        // the caller's current choice: machine 101, from an earlier list
        dialog.show(71L, { chosen = it.toList() }, listOf(MachineItem(101, "数控车床1号")))
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_view)
        Screens.awaitRows(backend, list, R.id.item_title)

        val rows = Screens.rows(list, R.id.item_title)
        assertEquals(listOf("数控车床1号", "数控车床2号", "激光切割机"), rows.map { it.first })
        // Only machine 101 is ticked, because it is the only one in the caller's current choice.
        assertEquals(listOf(true, false, false), rows.map { it.second.isSelected })
        assertEquals("71", backend.server.requests().single { it.path == "/api/production/machines" }.params["id"])

        // tap the laser cutter on, then look at the chosen ones and drop the first lathe
        Screens.tap(list, R.id.item_title, "激光切割机")
        // The second tab reuses the same RecyclerView but shows rows with item_text titles and
        // hides the search input.
        dialog.findViewById<View>(R.id.item_tab2).performClick()
        Screens.idle()
        assertEquals(listOf("数控车床1号", "激光切割机"), Screens.titles(list, R.id.item_text))
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.input).visibility)
        val lathe = Screens.rows(list, R.id.item_text).first { it.first == "数控车床1号" }.second
        // Each row on the second tab has its own delete button, and removing a row takes that
        // machine out of the choice.
        lathe.findViewById<View>(R.id.item_delete).performClick()
        Screens.idle()
        assertEquals(listOf("激光切割机"), Screens.titles(list, R.id.item_text))

        dialog.findViewById<View>(R.id.ok_btn).performClick()
        Screens.idle()
        // After the lathe was removed, OK hands back only the laser cutter, id 103.
        assertEquals(listOf(103L), chosen!!.map { it.id })

        // back on the first tab the list is not asked for again and shows the new choice
        dialog.findViewById<View>(R.id.item_tab1).performClick()
        Screens.idle()
        assertEquals(listOf(false, false, true), Screens.rows(list, R.id.item_title).map { it.second.isSelected })
        // Switching back to the first tab reuses the loaded list, so the machines endpoint is
        // still hit only once. The ticks show the edited choice.
        assertEquals(1, backend.server.requests().count { it.path == "/api/production/machines" })
    }

    @Test
    fun aTasksMachineIsPickedFromItsList() {
        val activity = Screens.login(backend)
        val dialog = SingleDeviceDialog(activity)
        var picked: MachineItem? = null
        // Here the current machine comes second and the callback comes last. SingleDeviceDialog
        // takes a single MachineItem, not a list.
        dialog.show(81L, MachineItem(101, "数控车床1号")) { picked = it }
        val list = dialog.findViewById<RecyclerView>(R.id.device_list)
        Screens.awaitRows(backend, list, R.id.item_title)

        val rows = Screens.rows(list, R.id.item_title)
        assertEquals(listOf("数控车床1号", "激光切割机"), rows.map { it.first })
        assertEquals(listOf(true, false), rows.map { it.second.isSelected })
        // Task machines come from their own endpoint, queried by the task id 81.
        assertEquals("81", backend.server.requests().single { it.path == "/api/production/task/machines" }.params["id"])

        Screens.tap(list, R.id.item_title, "激光切割机")
        assertEquals(103L, picked!!.id)
        // One tap both returns the machine and closes the dialog, with no confirm step.
        assertFalse(dialog.isShowing)
    }
}
