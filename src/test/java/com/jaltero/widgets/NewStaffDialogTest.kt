/*
 * Checks NewStaffDialog across its staff lists. The type given to the constructor decides which
 * backend endpoint is called, and the optional extra arguments can switch it to a group's members.
 * A list may begin with a "not assigned" row, which returns null. The current staff id passed to
 * show() ticks the matching row, and the optional title replaces the dialog heading. Every case
 * goes through open(), which shows the dialog and waits for rows.
 */
package com.jaltero.widgets

import com.jaltero.Screens
import android.widget.ListView
import android.widget.SectionIndexer
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.bean.ProductionStaff
import com.jaltero.newcorepro.R
import com.jaltero.widgets.index.IndexableListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Picking a staff member from one of the four staff lists. */
@RunWith(RobolectricTestRunner::class)
class NewStaffDialogTest {
    @get:Rule
    val backend = Backend()

    /**
     * Shows the dialog with the given title and current staff id, then waits for the rows. The
     * callback forwards the picked staff, or null for the "not assigned" row.
     */
    private fun open(dialog: NewStaffDialog, title: String?, current: Long?, onResult: (ProductionStaff?) -> Unit): ListView {
        dialog.show(title, current) { onResult(it) }
        val list = dialog.findViewById<IndexableListView>(R.id.index_list)
        // Waits for more than one row, so a list holding only a single row does not yet count as
        // loaded.
        backend.await { Screens.titles(list, R.id.item_title).size > 1 }
        return list
    }

    @Test
    fun procurementQcInspectorIsPickedFromTheAToZList() {
        val activity = Screens.login(backend)
        // as ProcurementQcDetailActivity builds it and opens it from the inspector row
        val dialog = NewStaffDialog(activity, NewStaffDialog.TYPE_PROCUREMENT_QC, 0, 0L)
        var picked: ProductionStaff? = null
        val list = open(dialog, "选择检验人：", null) { picked = it }

        // 黄 (HUANG) before 杨 (YANG); no "not assigned" row for inspectors
        assertEquals(listOf("黄磊", "杨帆"), Screens.titles(list, R.id.item_title))
        // Section letters come from the adapter's SectionIndexer, one for each initial present, in
        // the same order as the rows.
        assertEquals(listOf("H", "Y"), (list.adapter as SectionIndexer).sections.map { it.toString() })
        assertEquals("选择检验人：", dialog.findViewById<TextView>(R.id.dialog_title).text.toString())
        // The inspector list is fetched exactly once for a single show.
        assertEquals(1, backend.server.requests().count { it.path == "/api/procurement/qc/staffs" })

        Screens.tap(list, R.id.item_title, "杨帆")
        assertEquals(31L, picked!!.id)
        assertEquals("杨帆", picked!!.name)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun productionListTicksTheCurrentOneAndOffersNotAssigned() {
        val activity = Screens.login(backend)
        // Starts as a non-null value, so the null assert below proves the callback really
        // delivered null.
        var picked: ProductionStaff? = ProductionStaff()
        val list = open(NewStaffDialog(activity, NewStaffDialog.TYPE_PRODUCTION), null, 12L) { picked = it }

        val rows = Screens.rows(list, R.id.item_title)
        assertEquals(listOf("暂不指派", "李娜", "王芳", "张伟"), rows.map { it.first })
        // Current id 12 ticks the second row. The "not assigned" row is never ticked in this case.
        assertEquals(listOf(false, true, false, false), rows.map { it.second.findViewById<android.view.View>(R.id.item_tick).isSelected })

        // the header row hands back no one
        Screens.tap(list, R.id.item_title, "暂不指派")
        assertNull(picked)
    }

    @Test
    fun qcAndGroupListsComeFromTheirOwnCalls() {
        val activity = Screens.login(backend)
        var picked: ProductionStaff? = null
        val qc = open(NewStaffDialog(activity, NewStaffDialog.TYPE_QC), "QC", null) { picked = it }
        assertEquals(listOf("暂不指派", "陈静", "刘洋"), Screens.titles(qc, R.id.item_title))

        // assign type 1: the members of group 5, whatever the type
        val group = open(NewStaffDialog(activity, NewStaffDialog.TYPE_PRODUCTION, 1, 5L), "组员", null) { picked = it }
        assertEquals(listOf("暂不指派", "孙丽", "赵强"), Screens.titles(group, R.id.item_title))
        assertEquals("5", backend.server.requests().single { it.path == "/api/production/group/staffs" }.params["nextId"])
        Screens.tap(group, R.id.item_title, "赵强")
        assertEquals(41L, picked!!.id)
        // This request came from the QC dialog opened earlier in the same test.
        assertTrue(backend.server.requests().any { it.path == "/api/production/qc/staffs" })
    }
}
