/*
 * Tests ProcedureListActivity opened for QC, with its last newIntent argument set to 1 (from the
 * menu) or 0 (from the task card). With 1 it lists every procedure the server returns, and a tap
 * starts ProcedureQcTaskActivity. With 0 it keeps only procedures that have a waiting count. When
 * a single one is left it opens that procedure's task at once, and it reloads when the task
 * returns.
 */
package com.jaltero.modules.procedure

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.modules.inspection.ProcedureQcTaskActivity
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The procedures with QC tasks (those with production tasks are in MainScreenTest). */
@RunWith(RobolectricTestRunner::class)
class ProcedureListActivityTest {
    @get:Rule
    val backend = Backend()

    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun qcProceduresFromTheMenuListEachProcedureAndATapOpensItsQcTasks() {
        val host = Screens.login(backend)
        // IndexMenuFragment ALIAS_QC_TASKS
        val screen = Screens.open(host, ProcedureListActivity.newIntent(host, true, 1), ProcedureListActivity::class.java)
        Screens.awaitRows(backend, list(screen), R.id.nameTv)

        val rows = Screens.rows(list(screen), R.id.nameTv)
        assertEquals(listOf("车削", "钻孔"), rows.map { it.first })
        // 12 is 车削's waiting count; a procedure with nothing waiting hides the view instead of
        // showing 0.
        assertEquals("12", Screens.text(rows[0].second, R.id.quantityTv))
        // nothing waits at 钻孔: its quantity is hidden
        assertEquals(View.GONE, rows[1].second.findViewById<View>(R.id.quantityTv).visibility)
        // The second newIntent argument, true, reaches the server as qc=true.
        assertEquals("true", Screens.requests(backend, "/api/production/procedures").single().params["qc"])

        Screens.tap(rows[0].second)
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(ProcedureQcTaskActivity::class.java.name, started.component!!.className)
        assertEquals(1L, started.getLongExtra("procedureId", 0))
        // from carries the last newIntent argument, 1.
        assertEquals(1, started.getIntExtra("from", 0))
    }

    @Test
    fun fromTheTaskCardOnlyProceduresWithWorkCountAndASingleOneOpensAtOnceThenReloadsOnReturn() {
        val host = Screens.login(backend)
        // IndexTaskFragment's QC row
        val screen = Screens.open(host, ProcedureListActivity.newIntent(host, true, 0), ProcedureListActivity::class.java)
        // With one qualifying procedure the screen starts the task by itself, so the wait is on
        // that start, not on rows.
        backend.await { shadowOf(screen).peekNextStartedActivity() != null }

        val task = Screens.openStarted(screen, ProcedureQcTaskActivity::class.java)
        assertEquals(listOf("车削"), Screens.titles(list(screen), R.id.nameTv))
        task.finish()
        Screens.returnResult(screen, task)
        // The task's result sets off a second fetch of the procedures.
        backend.await { Screens.requests(backend, "/api/production/procedures").size == 2 }
        Screens.idle()
        // the list stays (a procedure still waits) and does not open the task again
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(false, screen.isFinishing)
    }
}
