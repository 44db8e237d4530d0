/*
 * Shows the machines tab for procedure 5 in a logged-in host and waits for both machine rows,
 * which are read by their machine-name text. The test checks each row's status and task line and
 * the procedureId sent with the machine-task request. It then taps the first row and checks that
 * the live detail screen is started with the machine's ids and its current task as intent extras.
 */
package com.jaltero.procedure.module

import android.support.v7.app.AppCompatActivity
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.ncui.list.NCListView
import com.jaltero.newcorepro.R
import com.jaltero.procedure.module.entities.MachineTaskEntity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The machines tab of the procedure task hub for procedure 5. */
@RunWith(RobolectricTestRunner::class)
class ProcedureMachineListFragmentTest {
    @get:Rule
    val backend = Backend()

    private lateinit var host: AppCompatActivity
    private lateinit var fragment: ProcedureMachineListFragment

    private fun show() {
        host = Screens.login(backend)
        fragment = Screens.show(ProcedureMachineListFragment.newInstance(5), host)
        backend.await { names().size == 2 }
    }

    /**
     * The NCListView wraps the RecyclerView whose rows are read.
     */
    private fun list() = fragment.view!!.findViewById<NCListView>(R.id.refreshRecyclerView).recyclerView()
    /** The machine rows (laid out first, then read by name). */
    private fun rows(): List<Pair<String, android.view.View>> {
        Screens.rows(list())
        return Screens.rows(list(), R.id.tvMachineName)
    }
    private fun names() = rows().map { it.first }

    @Test
    fun theProcedureMachinesShowTheirStatusAndTaskAndOpenTheLiveDetail() {
        show()
        assertEquals(listOf("注塑机1号", "注塑机2号"), names())
        val first = rows()[0].second
        assertEquals("暂停", Screens.text(first, R.id.tvMachineStatus))
        // The task line joins the order number and the output with two spaces.
        assertEquals("WO-101  40/100", Screens.text(first, R.id.tvMachineTask))
        // A machine without a task shows the no-task text instead.
        assertEquals("暂无任务", Screens.text(rows()[1].second, R.id.tvMachineTask))
        assertEquals("5", Screens.requests(backend, "/api/production/procedure-machine-tasks").single().params["procedureId"])

        Screens.tap(first)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(DeviceModuleDetailActivity::class.java.name, started.component!!.className)
        assertEquals("M-01", started.getStringExtra("moduleId"))
        assertEquals(11L, started.getLongExtra("mMachineId", 0))
        // The parcelled task carries the procedure task, procedure and work order ids 401, 301 and
        // 101, the values DeviceModuleDetailActivityTest builds by hand, and taskCount says one
        // task is waiting.
        val task = started.getParcelableExtra<MachineTaskEntity>("currentTask")!!
        assertEquals(listOf(401L, 301L, 101L), listOf(task.worPtId, task.worProcedureId, task.worOrderId))
        assertEquals("个", task.unit)
        assertEquals(1, started.getIntExtra("taskCount", 0))
    }
}
