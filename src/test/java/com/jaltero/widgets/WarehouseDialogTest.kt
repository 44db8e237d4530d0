/*
 * Checks WarehouseDialog and BillListDialog, which list warehouses and return the tapped Warehouse
 * through setOnWarehouseItemClickListener, then close. The dialog built with flags loads from the
 * warehouses endpoint and can leave out the QC warehouse and bin warehouses. The dialog built with
 * a list shows that list without any request. The second listener argument is the id to tick.
 * BillListDialog loads every warehouse type.
 */
package com.jaltero.widgets

import com.jaltero.Screens
import android.support.v7.widget.RecyclerView
import com.jaltero.Backend
import com.jaltero.bean.Warehouse
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Picking a warehouse from the stand-in's list (WarehouseDialog and its twin BillListDialog). */
@RunWith(RobolectricTestRunner::class)
class WarehouseDialogTest {
    @get:Rule
    val backend = Backend()

    /**
     * These are all warehouse list requests made so far in the test, used to count calls or read
     * their parameters.
     */
    private fun warehouseRequests() = backend.server.requests().filter { it.path == "/api/inventory/warehouses" }

    @Test
    fun warehouseDialogWithoutTheQcWarehouseHandsThePickBack() {
        val activity = Screens.login(backend)
        var picked: Warehouse? = null
        val dialog = WarehouseDialog(activity, true)
            .setOnWarehouseItemClickListener({ picked = it }, null)
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_list)
        Screens.awaitRows(backend, list, R.id.item_title)

        // the QC warehouse (type 3) is left out
        assertEquals(listOf("成品仓", "原料仓", "货位仓"), Screens.titles(list, R.id.item_title))
        // The query is sent with type 2 when the QC warehouse is left out.
        assertEquals("2", warehouseRequests().single().params["type"])

        Screens.tap(list, R.id.item_title, "原料仓")
        assertEquals(2L, picked!!.id)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theCallersOwnListIsShownWithItsWarehouseTicked() {
        val activity = Screens.login(backend)
        // as LogisticInfoActivity opens it: its loaded warehouses, the row's current one ticked
        val own = mutableListOf(Warehouse(1, "成品仓"), Warehouse(2, "原料仓"))
        var picked: Warehouse? = null
        val dialog = WarehouseDialog(activity, own).setOnWarehouseItemClickListener({ picked = it }, 2L)
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_list)
        // The caller's own list is shown at once, so there is no wait for backend rows.
        val rows = Screens.rows(list, R.id.item_title)

        assertEquals(listOf("成品仓", "原料仓"), rows.map { it.first })
        // Only the row whose id equals the 2L passed to the listener is ticked.
        assertTrue(rows[1].second.findViewById<android.view.View>(R.id.item_tick).isSelected)
        assertFalse(rows[0].second.findViewById<android.view.View>(R.id.item_tick).isSelected)
        // Passing its own list means the dialog makes no backend request at all.
        assertTrue(warehouseRequests().isEmpty())

        Screens.tap(list, R.id.item_title, "成品仓")
        assertEquals(1L, picked!!.id)
    }

    @Test
    fun binWarehousesCanBeLeftOutToo() {
        val activity = Screens.login(backend)
        // The extra third flag also drops the bin warehouse, leaving two of the four.
        val dialog = WarehouseDialog(activity, true, true)
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_list)
        Screens.awaitRows(backend, list, R.id.item_title)

        assertEquals(listOf("成品仓", "原料仓"), Screens.titles(list, R.id.item_title))
    }

    @Test
    fun billListDialogListsEveryWarehouseAndHandsThePickBack() {
        val activity = Screens.login(backend)
        var picked: Warehouse? = null
        val dialog = BillListDialog(activity).setOnWarehouseItemClickListener({ picked = it }, null)
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_list)
        Screens.awaitRows(backend, list, R.id.item_title)

        assertEquals(listOf("成品仓", "原料仓", "质检仓", "货位仓"), Screens.titles(list, R.id.item_title))
        Screens.tap(list, R.id.item_title, "质检仓")
        // BillListDialog keeps the QC warehouse, and the picked item carries its warehouse_type of
        // 3.
        assertEquals(3, picked!!.warehouse_type)
        assertFalse(dialog.isShowing)
    }
}
