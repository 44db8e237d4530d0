/*
 * Exercises the screen that a scanned bin code opens, the product stock panel it hosts, and the
 * quantity-row binding on its own. open starts the screen through its static starter, then waits
 * until the bin inventory request is recorded and the binding's loading flag is false. Rows show
 * each product in its inventory unit when it has one, and in its base unit otherwise. Tapping a
 * row adds ProductInventoryInfoFragment over the list, and its close button removes it. The last
 * test inflates IncludeQuantityWithUnitBinding directly to check each combination of the simple,
 * total and unit settings.
 */
package com.jaltero.modules.inventory

import android.databinding.DataBindingUtil
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v4.content.ContextCompat
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import com.jaltero.newcorepro.databinding.ActivityInentoryLocationDetailBinding
import com.jaltero.newcorepro.databinding.FragmentProductInventoryInfoBinding
import com.jaltero.newcorepro.databinding.IncludeQuantityWithUnitBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A scanned bin code ("SP|id|...") opens what the bin holds; a product's stock by
 * batch; and the multi-unit rules of the quantity rows.
 */
@RunWith(RobolectricTestRunner::class)
class InventoryLocationDetailActivityTest {
    @get:Rule
    val backend = Backend()

    /** As MainActivity.decodeProductCode does for "SP|<id>|...". */
    private fun open(id: Int): InventoryLocationDetailActivity {
        // startInventoryLocationDetail only fires the intent; openStarted then builds the activity
        // from the intent the host recorded.
        val host = Screens.login(backend)
        InventoryLocationDetailActivity.startInventoryLocationDetail(host, id)
        val screen = Screens.openStarted(host, InventoryLocationDetailActivity::class.java)
        // loading is a nullable Boolean in the binding, so !! throws inside the wait if it has not
        // been set yet.
        backend.await { Screens.requests(backend, "/api/inventory/warehouse-location/inventory").isNotEmpty() && !binding(screen).loading!! }
        return screen
    }

    /**
     * The binding is not held by the test. It is recovered from the root view inflated into
     * android.R.id.content.
     */
    private fun binding(screen: InventoryLocationDetailActivity): ActivityInentoryLocationDetailBinding =
            DataBindingUtil.getBinding(screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))!!

    private fun rows(screen: InventoryLocationDetailActivity) = Screens.rows(binding(screen).rv)

    /**
     * The code and the name share the first TextView inside product_information, joined by a
     * space, for example "LS-M8 六角螺栓".
     */
    private fun codeAndName(row: View) = (row.findViewById<LinearLayout>(R.id.product_information).getChildAt(0) as TextView).text.toString()

    @Test
    fun aScannedBinListsItsProductsInTheirInventoryUnit() {
        val screen = open(7)
        // The bin id goes out as the id query parameter.
        assertEquals("7", Screens.requests(backend, "/api/inventory/warehouse-location/inventory").single().params["id"])
        assertEquals("货位仓 A-01-01", screen.title.toString())
        // image is the placeholder; it is hidden while the bin has products and shown when it is
        // empty or unknown.
        assertEquals(View.GONE, binding(screen).image.visibility)

        val rows = rows(screen)
        assertEquals(listOf("LS-M8 六角螺栓", "PD-8 平垫圈"), rows.map { codeAndName(it) })
        // a product with an inventory unit shows its stock in it, with the switch to the base unit
        assertEquals("12", Screens.text(rows[0], R.id.productQuantity))
        assertEquals("盒", Screens.text(rows[0], R.id.unitName))
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.unitSwitchIv).visibility)
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.badLabel).visibility)
        // Attribute values are joined with " | " in the row, while the popup opened below lists
        // them as label:value lines.
        assertEquals("M8*30 | 碳钢", Screens.text(rows[0], R.id.productAttr))
        // one without shows the base unit, no switch, no attribute button, no 次 label
        assertEquals("500", Screens.text(rows[1], R.id.productQuantity))
        assertEquals("个", Screens.text(rows[1], R.id.unitName))
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.unitSwitchIv).visibility)
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.viewAttrsDetail).visibility)
        // INVISIBLE rather than GONE, so the label still takes its space in the row.
        assertEquals(View.INVISIBLE, rows[1].findViewById<View>(R.id.badLabel).visibility)

        // the quantity opens both units side by side, the attribute button every attribute
        Screens.tap(rows[0].findViewById(R.id.productQuantity))
        // Each tap opens a PopupWindow, and the application shadow's latestPopupWindow returns the
        // one just shown.
        val units = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // 12 盒 beside 1200 个 means 100 base units per inventory unit for this product.
        assertEquals(listOf("12", "盒", "1200", "个"), listOf(R.id.inventoryQuantity, R.id.inventoryUnitName, R.id.baseQuantity, R.id.baseUnitName).map { Screens.text(units, it) })
        Screens.tap(rows[0].findViewById(R.id.viewAttrsDetail))
        assertEquals("规格:M8*30\n材质:碳钢", (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as TextView).text.toString())
    }

    @Test
    fun anEmptyOrUnknownBinShowsThePlaceholder() {
        val empty = open(8)
        // Bin 8 answers with an empty list, so there are no rows and the placeholder shows.
        assertEquals(0, rows(empty).size)
        assertEquals(View.VISIBLE, binding(empty).image.visibility)

        // The log is cleared so the next open waits for the request for bin 99, not the one
        // already recorded for bin 8.
        backend.server.clearLog()
        val unknown = open(99)
        // An unknown bin shows the not-found text as a toast and falls back to the placeholder.
        assertEquals("记录不存在", Screens.lastToast())
        assertEquals(View.VISIBLE, binding(unknown).image.visibility)
    }

    @Test
    fun aProductOpensItsStockByBatchAndCloseReturnsToTheBin() {
        val screen = open(7)
        Screens.tap(rows(screen)[0])
        // The panel is the only fragment on the screen, added over the list rather than started as
        // a new activity.
        val fragment = screen.supportFragmentManager.fragments.single() as ProductInventoryInfoFragment
        val info = DataBindingUtil.getBinding<FragmentProductInventoryInfoBinding>(fragment.view!!)!!
        assertEquals("LS-M8 六角螺栓", info.productCodeAndName.text.toString())
        assertEquals("规格:M8*30\n材质:碳钢", info.productAttr.text.toString())

        // total and unqualified rows: inventory unit first, the base unit beside it
        val quantities = (info.productAttr.parent as ViewGroup).getChildAt(3) as ViewGroup
        fun row(i: Int, id: Int) = Screens.text(quantities.getChildAt(i), id)
        assertEquals(listOf("总", "12", "盒", "1200", "个"), listOf(R.id.label, R.id.inventoryQuantity, R.id.inventoryUnitName, R.id.baseQuantity, R.id.baseUnitName).map { row(0, it) })
        // The unqualified row keeps the same ratio: 0.24 in the inventory unit against 24 in the
        // base unit.
        assertEquals(listOf("次", "0.24", "24"), listOf(R.id.label, R.id.inventoryQuantity, R.id.baseQuantity).map { row(1, it) })

        // the batches, then three empty padding rows that show nothing
        val batches = Screens.rows(info.batchListRv)
        // Two batches plus three padding rows make five adapter items.
        assertEquals(5, batches.size)
        assertEquals(listOf("B20261201", "B20261202"), batches.take(2).map { Screens.text(it, R.id.batchNumber) })
        // Batch totals 8 and 4 add up to the product's 12.
        assertEquals(listOf("8", "4"), batches.take(2).map { Screens.text(it, R.id.totalQuantity) })
        assertEquals("0.24", Screens.text(batches[0], R.id.badQuantity))
        // The first batch shows 0.24, the product's whole unqualified amount, and the second hides
        // its unqualified quantity.
        assertEquals(View.GONE, batches[1].findViewById<View>(R.id.badQuantity).visibility)
        // Padding rows are GONE, so they take up no space.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), batches.drop(2).map { it.visibility })

        Screens.tap(info.closeBtn)
        assertEquals(0, screen.supportFragmentManager.fragments.size)
        // After the panel closes, the bin list is still there with both rows.
        assertEquals(2, rows(screen).size)
    }

    @Test
    fun aProductWithoutInventoryUnitShowsBaseQuantitiesByBatch() {
        val screen = open(7)
        Screens.tap(rows(screen)[1])
        val fragment = screen.supportFragmentManager.fragments.single() as ProductInventoryInfoFragment
        val info = DataBindingUtil.getBinding<FragmentProductInventoryInfoBinding>(fragment.view!!)!!
        val batches = Screens.rows(info.batchListRv)
        // Without an inventory unit, the batch total is the base quantity of 500, the same figure
        // the list row shows.
        assertEquals("500", Screens.text(batches[0], R.id.totalQuantity))
        // the detailed total row hides the (empty) inventory unit and shows the base quantity
        val total = ((info.productAttr.parent as ViewGroup).getChildAt(3) as ViewGroup).getChildAt(0)
        assertEquals(View.GONE, total.findViewById<View>(R.id.inventoryQuantity).visibility)
        assertEquals(View.VISIBLE, total.findViewById<View>(R.id.baseQuantity).visibility)
        assertEquals("500", Screens.text(total, R.id.baseQuantity))
        assertEquals(View.GONE, total.findViewById<View>(R.id.unitSwitch).visibility)
    }

    @Test
    fun quantityRowsFollowTheMultiUnitRules() {
        val context = RuntimeEnvironment.getApplication()
        val row = IncludeQuantityWithUnitBinding.inflate(LayoutInflater.from(context))
        fun shown(view: View) = view.visibility == View.VISIBLE

        // detailed row with an inventory unit: both units and the switch
        row.setIsSimple(false)
        // isTotal true gives the total row with a black base quantity. Setting it to false later
        // turns the row into the unqualified row with the red 次 label.
        row.setIsTotal(true)
        row.setInventoryQuantity(2.5)
        row.setInventoryUnitName("箱")
        row.setBaseQuantity(30.0)
        row.setBaseUnitName("个")
        // Bindings are deferred, so each group of setters needs executePendingBindings before the
        // views are read.
        row.executePendingBindings()
        assertEquals(listOf(true, true, true, true), listOf(row.inventoryQuantity, row.unitSwitch, row.baseQuantity, row.baseUnitName).map { shown(it) })
        assertEquals("2.5", row.inventoryQuantity.text.toString())
        assertEquals(ContextCompat.getColor(context, R.color.black_text), row.baseQuantity.currentTextColor)

        // simple row: the inventory unit alone
        row.setIsSimple(true)
        row.executePendingBindings()
        // Simple mode drops the switch and the base quantity and keeps only the inventory
        // quantity.
        assertEquals(listOf(true, false, false), listOf(row.inventoryQuantity, row.unitSwitch, row.baseQuantity).map { shown(it) })

        // no inventory unit: the base unit alone, whatever the mode
        row.setInventoryUnitName("")
        row.executePendingBindings()
        // An empty unit name counts as having no inventory unit. The inventory quantity hides and
        // the base quantity shows, even in simple mode.
        assertEquals(listOf(false, false, true), listOf(row.inventoryQuantity, row.unitSwitch, row.baseQuantity).map { shown(it) })

        // unqualified row: 次 in red; a missing quantity counts as 0; decimals as the tenant sets them
        row.setIsTotal(false)
        row.setInventoryQuantity(null)
        row.setBaseQuantity(1.23456)
        row.executePendingBindings()
        assertEquals("次", row.label.text.toString())
        assertEquals(ContextCompat.getColor(context, R.color.qc_item_stand_red), row.baseQuantity.currentTextColor)
        // The null inventory quantity set above is rendered as "0" rather than left blank.
        assertEquals("0", row.inventoryQuantity.text.toString())
        // With the default config, 1.23456 is shown rounded to two decimals, 1.23.
        assertEquals("1.23", row.baseQuantity.text.toString())
        assertNull(row.root.tag)
    }
}
