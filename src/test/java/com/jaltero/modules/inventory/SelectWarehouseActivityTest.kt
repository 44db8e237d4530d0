/*
 * Opens SelectWarehouseActivity as a task line does, with checkWarehouseBin set, and checks the
 * two-pane picker: warehouses on the left, the tapped warehouse's bins on the right, and the
 * result handed back. open() must run first, because it sets the lateinit views and waits for the
 * four warehouse rows. The result is a Warehouse parcel whose selectedWarehouseLocation holds the
 * chosen bin, if there is one, and it echoes the caller's indices. Confirming is refused for a
 * warehouse that has bins until one is picked, and it gives no result when nothing is picked.
 */
package com.jaltero.modules.inventory

import com.jaltero.Screens
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import android.widget.EditText
import com.jaltero.Backend
import com.jaltero.bean.Warehouse
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Picking the warehouse, and its bin, of a task line. Warehouses on the left; a tap shows
 * its bins on the right, filtered by name as the user types (500 ms after the last key).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class SelectWarehouseActivityTest {
    @get:Rule
    val backend = Backend()

    private lateinit var screen: SelectWarehouseActivity
    private lateinit var left: RecyclerView
    private lateinit var right: RecyclerView

    /** As PurchaseIntoFragment.onSelectWarehouse builds it. */
    private fun open() {
        val host = Screens.login(backend)
        val intent = Intent(host, SelectWarehouseActivity::class.java)
        intent.putExtra("taskIndex", 0)
        intent.putExtra("childIndex", 2)
        intent.putExtra("checkWarehouseBin", true)
        screen = Screens.start(SelectWarehouseActivity::class.java, intent)
        left = screen.findViewById(R.id.leftList)
        right = screen.findViewById(R.id.rightList)
        // Four children in the left list mark the warehouse load as done.
        backend.await { left.childCount == 4 }
    }

    /** The user taps the warehouse row at position (the list order of the stand-in). */
    private fun tapWarehouse(position: Int) {
        left.getChildAt(position).performClick()
        Screens.idle()
    }

    /** The bins shown, a filtered-out one has no height. */
    private fun shownBins() = Screens.rows(right, R.id.warehouseLocationName)
            .filter { it.second.layoutParams.height > 0 }.map { it.first }

    private fun confirm() {
        screen.findViewById<View>(R.id.confirm).performClick()
        Screens.idle()
    }

    @Test
    fun aBinIsPickedFromTheFilteredListAndGoesBackWithItsWarehouse() {
        open()
        // The warehouse query goes out once, with type 2.
        assertEquals("2", Screens.requests(backend, "/api/inventory/warehouses").single().params["type"])
        assertEquals(4, Screens.titles(left, R.id.warehouseName).size)
        val row = left.getChildAt(3)
        tapWarehouse(3)
        // The row is taken before the tap so the same view is checked; the tapped warehouse's name
        // turns blue.
        assertEquals(ContextCompat.getColor(screen, R.color.blue), row.findViewById<TextView>(R.id.warehouseName).currentTextColor)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.searchContainer).visibility)
        assertEquals(listOf("A-01-01", "A-01-02", "B-02-01"), shownBins())

        // a warehouse with bins needs one
        confirm()
        assertEquals("请选择仓库下相应库位", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        val search = screen.findViewById<EditText>(R.id.searchView)
        // The second edit restarts the 500 ms wait, so 499 ms after it all three bins still show
        // and one more millisecond applies only the last text. The text b-02 matches B-02-01, so
        // the filter ignores case.
        search.setText("b-0")
        search.setText("b-02")
        Screens.idleFor(499)
        assertEquals(3, shownBins().size)
        Screens.idleFor(1)
        assertEquals(listOf("B-02-01"), shownBins())
        Screens.tap(right, R.id.warehouseLocationName, "B-02-01")
        // clearing the box shows every bin again at once, the pick kept
        search.setText("")
        Screens.idle()
        assertEquals(3, shownBins().size)
        // The tick follows the picked bin through the filter, so only the third row, B-02-01,
        // shows it.
        val tick = Screens.rows(right, R.id.warehouseLocationName).map { it.second.findViewById<View>(R.id.selectedIv).visibility }
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), tick)

        confirm()
        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        val warehouse = data!!.getParcelableExtra<Warehouse>("warehouse")!!
        assertEquals(4L, warehouse.id)
        assertEquals("货位仓", warehouse.name)
        assertEquals(43L, warehouse.selectedWarehouseLocation!!.id)
        assertEquals("B-02-01", warehouse.selectedWarehouseLocation!!.name)
        // taskIndex comes back under the name groupIndex, while childIndex keeps its own name.
        assertEquals(0, data.getIntExtra("groupIndex", -1))
        assertEquals(2, data.getIntExtra("childIndex", -1))
    }

    @Test
    fun aWarehouseWithoutBinsShowsItsNameAndGoesBackAlone() {
        open()
        tapWarehouse(3)
        // Tapping 成品仓 after 货位仓 replaces the choice, so no bin of 货位仓 reaches the result.
        tapWarehouse(0)
        // Without bins, the right pane shows the warehouse name and the no-bin notice and hides
        // the search box.
        assertEquals("成品仓", Screens.text(screen.window.decorView, R.id.warehouseName))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.noWarehousePosition).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.searchContainer).visibility)

        confirm()
        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        val warehouse = data!!.getParcelableExtra<Warehouse>("warehouse")!!
        assertEquals(1L, warehouse.id)
        assertNull(warehouse.selectedWarehouseLocation)
    }

    @Test
    fun confirmingWithoutAWarehouseOrCancellingGivesNoPick() {
        open()
        confirm()
        // Confirming with nothing tapped finishes with RESULT_CANCELED and no data.
        assertEquals(Activity.RESULT_CANCELED, Screens.result(screen).first)
        assertNull(Screens.result(screen).second)
    }
}
