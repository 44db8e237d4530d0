package com.jaltero.activity.worktask

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * GetMaterialRecordActivity (extra "billId") lists a bill's material picking by pick
 * batch; a batch none of whose materials was confirmed can be deleted. Its caller
 * (ProductionAssembleFragment's "item_record") is not in use, so it is started as that would.
 */
@RunWith(RobolectricTestRunner::class)
class GetMaterialRecordActivityTest {
    @get:Rule
    val backend = Backend()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun rows(screen: Activity) = Screens.rows(Screens.firstList(screen.window.decorView)!!)

    /** Group rows (with a delete) and child rows (with a state), as "title|state-or-delete". */
    private fun shown(screen: Activity) = rows(screen).map { row ->
        val state = row.findViewById<TextView>(R.id.item_state)
        if (state != null) "  ${Screens.text(row, R.id.item_title)} ${Screens.text(row, R.id.item_number)} ${state.text}"
        else "${Screens.text(row, R.id.item_title)}${if (row.findViewById<View>(R.id.item_delete).visibility == View.VISIBLE) " [删除]" else ""}"
    }

    private fun openScreen(): Activity {
        Screens.login(backend)
        val screen = Screens.open(host, Intent(host, GetMaterialRecordActivity::class.java).putExtra("billId", 3001L), GetMaterialRecordActivity::class.java)
        backend.await { rows(screen).isNotEmpty() }
        return screen
    }

    @Test
    fun batchesShowTheirMaterialsAndConfirmation() {
        val screen = openScreen()
        assertEquals("3001", Screens.requests(backend, "/api/production/material-records").single().params["id"])
        assertEquals(listOf(
                "2026-12-05 08:30 赵领料 [删除]",
                "  轴承6205 10个 未确认",
                "  密封圈 4个 未确认",
                // a batch with a partly confirmed material keeps it
                "2026-12-06 09:10 ",
                "  轴承6205 6个 部分确认"), shown(screen))
    }

    @Test
    fun deletingABatchReloadsTheRecords() {
        val screen = openScreen()
        Screens.tap(rows(screen)[0].findViewById(R.id.item_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        backend.await { shown(screen).size == 2 }

        val delete = Screens.requests(backend, "/api/production/material-record").single()
        assertEquals("DELETE", delete.method)
        assertEquals("71", delete.params["id"])
        assertEquals("删除成功", Screens.lastToast())
        assertEquals(2, Screens.requests(backend, "/api/production/material-records").size)
        assertEquals(listOf("2026-12-06 09:10 ", "  轴承6205 6个 部分确认"), shown(screen))
    }
}
