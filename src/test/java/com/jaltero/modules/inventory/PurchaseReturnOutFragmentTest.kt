/*
 * Checks PurchaseReturnOutFragment under Robolectric with the fake server of the Backend rule.
 * show() logs in, places the fragment next to a badge TextView and waits for two tasks, and line()
 * expects exactly one line row on screen. The tests read the stock fetched for the line's
 * warehouse, push the quantity past its cap, submit the bill dialog and read the posted JSON. They
 * also open the batch picker with batches switched on, and drive the supplier filter by calling
 * the fragment's callback directly rather than through a drawer.
 */
package com.jaltero.modules.inventory

import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.stocktask.PurchaseDetailActivity
import com.jaltero.bean.SystemConfig
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Purchase-return stock-out as InventoryHostActivity shows it for type 6: the stock of the
 * line's warehouse, the cap, the batch picker, the supplier filter and the order link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class PurchaseReturnOutFragmentTest {
    @get:Rule
    val backend = Backend()

    private lateinit var host: AppCompatActivity
    private lateinit var fragment: PurchaseReturnOutFragment
    private lateinit var dot: TextView

    private fun show() {
        host = Screens.login(backend)
        dot = TextView(host).apply { id = R.id.stockTaskDot }
        fragment = Screens.show(PurchaseReturnOutFragment.newInstance(), host, 1600, listOf(dot))
        backend.await { tasks().size == 2 }
    }

    private fun list() = fragment.view!!.findViewById<RefreshRecyclerView>(R.id.stock_task_purchase_return_out_recycler_view).recyclerView()

    private fun tasks() = Screens.titles(list(), R.id.purchase_return_out_item_code)

    /**
     * The first task row; its buttons and info icon are the ones tapped.
     */
    private fun task() = Screens.rows(list(), R.id.purchase_return_out_item_code).first().second

    /**
     * single() fails if more than one line row is shown.
     */
    private fun line() = Screens.rows(list(), R.id.item_purchase_return_out_expansion_title).single().second

    /**
     * The stock text is filled by a separate request after binding, so callers wait for it rather
     * than read it once.
     */
    private fun stock() = Screens.text(line(), R.id.item_purchase_return_out_qualified_depository_product_number)

    @Test
    fun aLineGoesOutOfItsWarehouseWithinItsQuantity() {
        show()
        assertEquals(listOf("TH20261201", "TH20261203"), tasks())
        assertEquals("2", dot.text.toString())
        assertEquals("宏达机械厂", Screens.text(task(), R.id.sales_return_in_item_info))
        assertEquals("原料仓", Screens.text(line(), R.id.item_purchase_return_out_qualified_depository_name))
        backend.await { stock() == "500个" }
        val asked = Screens.requests(backend, "/api/inventory/item/stock").first().params
        // Stock is asked for the line's root item, P100, in the line's own warehouse, 2.
        assertEquals(listOf("P100", "2"), listOf(asked["rootItemId"], asked["warehouseId"]))

        val number = line().findViewById<NumberLayout>(R.id.item_purchase_return_out_qualified_number_layout)
        // The quantity starts at the line's total of 30. Setting 31 goes past it, so a toast
        // appears and the value returns to 30.
        assertEquals(30.0, number.number, 0.0)
        number.setNumber(31.0)
        assertEquals("合格品出库数量不能超过总数量", Screens.lastToast())
        assertEquals(30.0, number.number, 0.0)
        number.setNumber(25.0)

        Screens.tap(task().findViewById(R.id.purchase_return_out_item_btn_confirm))
        val dialog = Screens.latestDialog()
        assertEquals("采购退货出库清单", Screens.text(dialog.window!!.decorView, R.id.stock_task_bill_dialog_title))
        dialog.findViewById<EditText>(R.id.etBillComment).setText("尺寸不符")
        Screens.tap(dialog.findViewById(R.id.tvBillSure))
        backend.await { Screens.lastToast() == "提交成功" }
        val sent = Screens.body(backend, "/api/inventory/purchase-return-out")
        assertEquals(801L, sent["batchId"].asLong)
        assertEquals("尺寸不符", sent["comments"].asString)
        val record = sent["records"].asJsonArray.single().asJsonObject
        // The single record carries the line id, the line's warehouse 2 and type 0, with the 25
        // set above.
        assertEquals(listOf(8011L, 2L, 0L), listOf(record["id"].asLong, record["warehouse"].asLong, record["type"].asLong))
        assertEquals(25.0, record["quantity"].asDouble, 0.0)
    }

    @Test
    fun theBatchIsPickedFromTheLinesWarehouse() {
        show()
        // The try/finally puts the default config back even when an assertion fails.
        SystemConfigHelper.update(host, SystemConfig(use_inventory_batch = 1))
        try {
            // Rebinding makes the rows pick up the batch setting, which shows the batch rule and
            // batch layout.
            list().adapter!!.notifyDataSetChanged()
            Screens.idle()
            assertEquals("先进先出", Screens.text(line(), R.id.item_purchase_return_out_qualified_batch_rule))
            Screens.tap(line().findViewById(R.id.item_purchase_return_out_qualified_batch_layout))
            val picker = shadowOf(host).nextStartedActivity
            assertEquals(SelectBatchActivity::class.java.name, picker.component!!.className)
            // The picker gets type 4, the task's batchId, the root item and the line's warehouse,
            // the last as a Long.
            assertEquals(listOf<Any?>(4, 801L, "P100", 2L), listOf(picker.extras!!["type"], picker.extras!!["batchId"],
                    picker.extras!!["rootItemId"], picker.extras!!["warehouseId"]))
        } finally {
            SystemConfigHelper.update(host, SystemConfig())
        }
    }

    @Test
    fun theSupplierFilterAndTheOrderLink() {
        show()
        Screens.tap(task().findViewById(R.id.purchase_return_out_item_img_info))
        val order = shadowOf(host).nextStartedActivity
        assertEquals(PurchaseDetailActivity::class.java.name, order.component!!.className)
        assertEquals(320L, order.getSerializableExtra("orderId"))

        // The callback is called directly with supplier id 8; the other arguments are an empty
        // string and null.
        fragment.getFilterViewConfirmCallBack()!!("", StockTaskFilterItemBean(id = 8), null)
        backend.await { tasks() == listOf("TH20261203") }
        // The supplier id goes out as the bracketed list "[8]" on the reload.
        assertEquals("[8]", Screens.requests(backend, "/api/inventory/purchase-return-out/tasks").last().params["supplierIds"])
    }
}
