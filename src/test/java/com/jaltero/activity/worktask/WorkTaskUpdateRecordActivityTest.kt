/*
 * Robolectric tests run WorkTaskUpdateRecordActivity against the Backend rule's server and compare
 * each row to the one-line summary that shown builds. openScreen logs in, starts the screen for
 * production 501 with unit "件" and any extra extras, and waits for rows. Some tests instead start
 * the screen directly through Screens.start with other extras. The cases cover the loaded records,
 * QC mode's labels, saving changed quantities from the modify dialog, deleting a record, extras
 * that hide buttons, and the quantity rules that stop a save.
 */
package com.jaltero.activity.worktask

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayoutBig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * WorkTaskUpdateRecordActivity lists the work-report records of one production item
 * (extras productionId and unit, as ProcedureProductActivity starts it; needQc as
 * DispatchDetailActivity adds it), changes a record's quantities and deletes a record.
 */
@RunWith(RobolectricTestRunner::class)
class WorkTaskUpdateRecordActivityTest {
    @get:Rule
    val backend = Backend()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The rows are the bound item views of R.id.recycler_view.
     */
    private fun rows(screen: Activity) = Screens.rows(screen.findViewById<RecyclerView>(R.id.recycler_view))

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
     */
    private fun visible(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    /** "staff qty accept/unaccept", with [label], [删除] and [修改] as shown. */
    private fun shown(screen: Activity) = rows(screen).map { row ->
        listOfNotNull(Screens.text(row, R.id.item_title), Screens.text(row, R.id.qualified),
                Screens.text(row, R.id.accept_text) + "/" + Screens.text(row, R.id.unaccept_text),
                if (visible(row, R.id.item_label)) "[${Screens.text(row, R.id.item_label)}]" else null,
                if (visible(row, R.id.item_delete)) "[删除]" else null,
                if (visible(row, R.id.item_modify)) "[修改]" else null).joinToString(" ")
    }

    /**
     * extras is applied after productionId and unit, so a test can add extras or override those
     * two.
     */
    private fun openScreen(extras: Intent.() -> Unit = {}): Activity {
        Screens.login(backend)
        val intent = Intent(host, WorkTaskUpdateRecordActivity::class.java)
                .putExtra("productionId", 501L).putExtra("unit", "件").apply(extras)
        val screen = Screens.open(host, intent, WorkTaskUpdateRecordActivity::class.java)
        backend.await { rows(screen).isNotEmpty() }
        return screen
    }

    private fun modifyDialog() = Screens.latestDialog() as AlertDialog

    /**
     * The !! fails the test at once if the dialog has no such number field.
     */
    private fun number(dialog: AlertDialog, id: Int) = dialog.findViewById<NumberLayoutBig>(id)!!

    @Test
    fun historyShowsTheItemsRecords() {
        val screen = openScreen()
        // single() proves the records load once; the id sent is productionId 501 as text.
        val load = Screens.requests(backend, "/api/production/processings/new").single()
        assertEquals("501", load.params["id"])
        assertEquals(listOf(
                "管理员 6 6/0 [删除] [修改]",
                // stored quantities keep a record from being deleted
                "试用员工 5 4/1 [修改]",
                "暂不指派 0 0/0 [删除] [修改]"), shown(screen))
        val first = rows(screen)[0]
        assertEquals("更新(件)", Screens.text(first, R.id.unit))
        // The SNs follow the "SN：" prefix, one per line.
        assertEquals("SN：\nSN001\nSN002", Screens.text(first, R.id.sn_text))
        assertEquals("完成设备：数控车床1号", Screens.text(first, R.id.device_name))
        assertEquals("备注：首件", Screens.text(first, R.id.item_remark))
        assertEquals("报工历史", (screen as AppCompatActivity).supportActionBar!!.title)
    }

    @Test
    fun qcModeShowsTheCheckStateAndHidesDeleteOnceChecked() {
        val screen = openScreen { putExtra("needQc", true) }
        // In QC mode 管理员's quantity reads 10, and its unaccepted text shows the QC split 2+1+1.
        // Rows labelled [已检] and [检验中] lose delete; only [未检] keeps it.
        assertEquals(listOf(
                "管理员 10 6/入库:2|返工:1|继续加工:1 [已检] [修改]",
                "试用员工 5 4/0 [检验中] [修改]",
                // nothing checked yet: no QC numbers
                "暂不指派 8 / [未检] [删除] [修改]"), shown(screen))
    }

    @Test
    fun changingQuantitiesSavesAndReloads() {
        val screen = openScreen()
        Screens.tap(rows(screen)[0].findViewById(R.id.item_modify))
        val dialog = modifyDialog()
        // Setting qualified 7 and unqualified 1 makes the reloaded row show a quantity of 8, which
        // is 7+1.
        number(dialog, R.id.qualified_num).setNumber(7.0)
        number(dialog, R.id.unqualified_num).setNumber(1.0)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        backend.await { shown(screen)[0] == "管理员 8 7/1 [删除] [修改]" }

        val put = Screens.requests(backend, "/api/production/processing/quantity").single()
        assertEquals("PUT", put.method)
        // The PUT sends the first record's id, 9001, and both numbers as doubles.
        assertEquals(listOf("9001", "7.0", "1.0"), listOf(put.params["id"], put.params["good"], put.params["bad"]))
        assertEquals("修改成功", Screens.lastToast())
        screen.onBackPressed()
        // A saved change makes leaving return RESULT_OK.
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun deletingARecordRemovesIt() {
        val screen = openScreen()
        // The third row is one that still shows delete; confirming sends its id, 9003, with
        // production 501 as batchcard.
        Screens.tap(rows(screen)[2].findViewById(R.id.item_delete))
        (Screens.latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        backend.await { shown(screen).size == 2 }

        val delete = Screens.requests(backend, "/api/production/process").single()
        assertEquals("DELETE", delete.method)
        assertEquals("9003" to "501", delete.params["id"] to delete.params["batchcard"])
        assertEquals("删除成功", Screens.lastToast())
        screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun extrasHideModifyAndDelete() {
        // outsourced records cannot be deleted and show no machine; modify=false hides modify
        var screen = openScreen { putExtra("outsource", 1).putExtra("modify", false) }
        // With these extras no row shows a label, delete or modify.
        assertEquals(listOf("管理员 6 6/0", "试用员工 5 4/1", "暂不指派 0 0/0"), shown(screen))
        assertTrue(!visible(rows(screen)[0], R.id.choose_machine))
        // This screen is started directly with preProcessing and isStore, and without a unit.
        screen = Screens.start(WorkTaskUpdateRecordActivity::class.java, Intent(host, WorkTaskUpdateRecordActivity::class.java)
                .putExtra("productionId", 501L).putExtra("preProcessing", true).putExtra("isStore", true))
        backend.await { rows(screen).isNotEmpty() }
        // Delete is hidden on every row here, while modify stays.
        assertEquals(listOf("管理员 6 6/0 [修改]", "试用员工 5 4/1 [修改]", "暂不指派 0 0/0 [修改]"), shown(screen))
        // isStore shows each row's stored-quantity section; the second record has 2 stored as
        // qualified.
        assertTrue(visible(rows(screen)[1], R.id.quantity_layout))
        assertEquals("2", Screens.text(rows(screen)[1], R.id.confirm_qualified_text))
        screen.onBackPressed()
        // Nothing was changed, so leaving returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, Screens.result(screen).first)
    }

    @Test
    fun quantitiesBreakingTheRulesAreRefused() {
        // QC mode: the update number must be non-zero and cover what QC already counted (6+2+1+1)
        var screen = openScreen { putExtra("needQc", true) }
        Screens.tap(rows(screen)[0].findViewById(R.id.item_modify))
        var dialog = modifyDialog()
        // In QC mode the dialog offers only the update number; the unqualified field is hidden.
        assertTrue(dialog.findViewById<View>(R.id.unqualified_layout)!!.visibility == View.GONE)
        number(dialog, R.id.qualified_num).setNumber(0.0)
        // The rule is checked as soon as the number is set, before any button is pressed.
        assertEquals("更新数不得等于0", Screens.lastToast())
        // 9 is below the 10 already counted by QC, so it is refused as well.
        number(dialog, R.id.qualified_num).setNumber(9.0)
        assertEquals("更新数不可小于检验合格数与不合格数之和", Screens.lastToast())
        // Pressing save with a refused number sends no PUT.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
        assertTrue(Screens.requests(backend, "/api/production/processing/quantity").isEmpty())
        // The QC-mode screen is finished before the stored-quantity case opens a new one.
        screen.finish()

        // stored quantities: neither number may fall below what was stored; the sum must not be 0
        screen = Screens.start(WorkTaskUpdateRecordActivity::class.java, Intent(host, WorkTaskUpdateRecordActivity::class.java)
                .putExtra("productionId", 501L).putExtra("isStore", true))
        backend.await { rows(screen).isNotEmpty() }
        // The second record has 2 stored as qualified, so 1 falls below that and is refused.
        Screens.tap(rows(screen)[1].findViewById(R.id.item_modify))
        dialog = modifyDialog()
        number(dialog, R.id.qualified_num).setNumber(1.0)
        assertEquals("合格数不得小于已入库合格数", Screens.lastToast())
        number(dialog, R.id.qualified_num).setNumber(0.0)
        // Zero for both numbers makes the sum 0, which is refused.
        number(dialog, R.id.unqualified_num).setNumber(0.0)
        assertEquals("合格数与不合格数之和不得等于0", Screens.lastToast())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
        assertTrue(Screens.requests(backend, "/api/production/processing/quantity").isEmpty())
    }
}
