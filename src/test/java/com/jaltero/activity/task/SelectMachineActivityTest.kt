/*
 * Tests SelectMachineActivity after a login against the Backend rule. A test opens the activity
 * with extras, waits for rows, and reads them through shown. shown flattens each recycler row to a
 * string, so one list comparison covers grouping order, machine names and ticks. A pick ends with
 * the confirm menu item, and the returned intent is read through Screens.result.
 */
package com.jaltero.activity.task

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.MachineItem
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/**
 * SelectMachineActivity lists a procedure's machines ("procedureId") under pinyin index
 * letters, ticks those already assigned ("assignees"), and hands back the ticked ones
 * ("machineList") with the task id it was given.
 */
@RunWith(RobolectricTestRunner::class)
class SelectMachineActivityTest {
    @get:Rule
    val backend = Backend()

    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.recycler_view)

    /** Index letters as "#X", machines as "name" or "name ✓". */
    private fun shown(screen: Activity) = Screens.rows(list(screen)).map { row ->
        val check = row.findViewById<CheckBox>(R.id.item_check)
        // A row without item_check is taken to be an index header and cast to TextView; any other
        // row type there would throw.
        if (check == null) "#" + (row as TextView).text else Screens.text(row, R.id.item_text) + if (check.isChecked) " ✓" else ""
    }

    @Test
    fun picksMachinesOfAProcedure() {
        val host = Screens.login(backend)
        val intent = Intent(host, SelectMachineActivity::class.java)
                .putExtra("procedureId", 71L)
                .putExtra("procedurePSectionId", 7001L)
                .putParcelableArrayListExtra("assignees", arrayListOf(MachineItem(103, "激光切割机")))
        val screen = Screens.open(host, intent, SelectMachineActivity::class.java)
        backend.await { shown(screen).isNotEmpty() }

        assertEquals("选择生产设备", screen.supportActionBar?.title)
        // The procedure id goes to the machines request as the "id" parameter.
        assertEquals("71", Screens.requests(backend, "/api/production/machines").single().params["id"])
        assertEquals(listOf("#J", "激光切割机 ✓", "#S", "数控车床1号", "数控车床2号"), shown(screen))

        // Indices count header rows too: 4 is the second machine under "#S" (ticked) and 1 is the
        // assigned machine (unticked), so the result holds only id 102.
        Screens.tap(Screens.rows(list(screen))[4])
        Screens.tap(Screens.rows(list(screen))[1])
        screen.onOptionsItemSelected(RoboMenuItem(R.id.confirm))

        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        assertEquals(listOf(102L), data!!.getParcelableArrayListExtra<MachineItem>("machineList")!!.map { it.id })
        // The section id given in the intent comes back unchanged with the result.
        assertEquals(7001L, data.getLongExtra("procedurePSectionId", 0))
    }

    @Test
    fun machinesPassedInAreShownWithoutAsking() {
        val host = Screens.login(backend)
        val intent = Intent(host, SelectMachineActivity::class.java)
                .putParcelableArrayListExtra("machines", arrayListOf(MachineItem(5, "折弯机"), MachineItem(6, "Robot")))
        val screen = Screens.open(host, intent, SelectMachineActivity::class.java)
        assertEquals(listOf("#R", "Robot", "#Z", "折弯机"), shown(screen))
        assertEquals(0, Screens.requests(backend, "/api/production/machines").size)
    }

    @Test
    fun aProcedureWithoutMachinesSaysSo() {
        val host = Screens.login(backend)
        // Procedure 99 has no machines, so the empty text becomes visible instead of rows.
        val screen = Screens.open(host, Intent(host, SelectMachineActivity::class.java).putExtra("procedureId", 99L), SelectMachineActivity::class.java)
        backend.await { screen.findViewById<TextView>(R.id.empty_text).visibility == android.view.View.VISIBLE }
        assertEquals("99", Screens.requests(backend, "/api/production/machines").single().params["id"])
    }
}
