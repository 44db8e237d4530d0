/*
 * Checks the machine-status rules on their own, with no server-driven screen. The first test binds
 * TaskMachineAdapter to a hand-built RecyclerView, one row for each machineStatus from 0 to 4, and
 * records what its listener gets. The second shows ProcedureMachineStatusDialog and reads its
 * character counter and the note passed to its callback. The window qualifier makes the screen
 * 2000dp tall, enough for the five rows asserted below to be laid out.
 */
package com.jaltero.modules.procedure

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.ProcedureMachineItem
import com.jaltero.modules.procedure.adapters.TaskMachineAdapter
import com.jaltero.modules.procedure.widgets.ProcedureMachineStatusDialog
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The machine status rules: which state changes each machine state offers, what each sends, the note's limit. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class MachineStatusRulesTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun eachMachineStateOffersItsActionsAndEachSendsItsCode() {
        val host = Screens.login(backend)
        val sent = ArrayList<Pair<Long, Int>>()
        // Only onMachineActionClick records anything; each pair is a machine id and the status
        // code sent.
        val adapter = TaskMachineAdapter(host)
        adapter.listener = object : TaskMachineAdapter.OnAdapterItemActionListener {
            override fun onMachineActionClick(machineId: Long, status: Int) { sent.add(machineId to status) }
            override fun onMoreRecordClick(machineId: Long) {}
            override fun gotoProcedureTask(procedurePSectionId: Long, productionOrderId: Long, itemId: String) {}
        }
        // Each row's machineId equals its machineStatus, so a recorded id tells which row a code
        // came from.
        adapter.setData((0..4).map { ProcedureMachineItem(machineId = it.toLong(), machineName = "M$it", machineStatus = it, status = 1,
                startDate = 0, continueTime = 0, logSize = 0) })
        val list = RecyclerView(host)
        list.layoutManager = android.support.v7.widget.LinearLayoutManager(host)
        list.adapter = adapter
        host.setContentView(list)
        val rows = Screens.rows(list)
        assertEquals(5, rows.size)

        // offered keeps this list's order, so each expected list follows it.
        val shown = listOf(R.id.debug_btn, R.id.production_btn, R.id.end_btn, R.id.exception_btn)
        fun offered(row: View) = shown.filter { row.findViewById<View>(it).visibility == View.VISIBLE }
        // Status 0 offers only debug, while status 4 offers all but the exception button.
        assertEquals(listOf(R.id.debug_btn), offered(rows[0]))
        assertEquals(listOf(R.id.production_btn, R.id.exception_btn), offered(rows[1]))
        assertEquals(listOf(R.id.production_btn, R.id.end_btn, R.id.exception_btn), offered(rows[2]))
        assertEquals(listOf(R.id.production_btn, R.id.end_btn, R.id.exception_btn), offered(rows[3]))
        assertEquals(listOf(R.id.debug_btn, R.id.production_btn, R.id.end_btn), offered(rows[4]))
        // Each status from 0 to 4 has its own status text.
        assertEquals(listOf("停机中", "调试中", "生产中", "暂停中", "故障中"), rows.map { Screens.text(it, R.id.time_status_text) })

        // producing: the production button pauses (3); otherwise it produces (2)
        Screens.tap(rows[2].findViewById(R.id.production_btn))
        Screens.tap(rows[3].findViewById(R.id.production_btn))
        Screens.tap(rows[0].findViewById(R.id.debug_btn))
        Screens.tap(rows[2].findViewById(R.id.end_btn))
        Screens.tap(rows[1].findViewById(R.id.exception_btn))
        // Read pair by pair: production on row 2 sends 3 and on row 3 sends 2, debug on row 0
        // sends 1, end on row 2 sends 0, and exception on row 1 sends 4.
        assertEquals(listOf(2L to 3, 3L to 2, 0L to 1, 2L to 0, 1L to 4), sent)
    }

    @Test
    fun theStatusNoteCountsItsCharactersAndMarksMoreThanFifty() {
        val host = Screens.login(backend)
        var note: String? = null
        // The callback stores the note the dialog hands back on confirm.
        ProcedureMachineStatusDialog(host).show("确定设置当前设备为故障状态吗？") { note = it }
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        val edit = dialog.findViewById<EditText>(R.id.edit_text)!!
        edit.setText("a".repeat(53))
        // Text over the limit is kept, and the counter shows it: 53 characters read 53/50.
        assertEquals("53/50", dialog.findViewById<TextView>(R.id.char_number)!!.text.toString())
        edit.setText("主轴异响")
        // The counter counts characters, not bytes, so four Chinese characters give 4/50.
        assertEquals("4/50", dialog.findViewById<TextView>(R.id.char_number)!!.text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The idle call lets the confirm callback run before note is read.
        Screens.idle()
        assertEquals("主轴异响", note)
    }
}
