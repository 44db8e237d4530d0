/*
 * Drives SalesReturnInFragment on a logged-in host against the Backend rule, and checks the
 * sales-return stock-in task list through its views. show() must run first, because it sets host
 * and fragment and waits for the first task's two product lines. The helpers look the rows and
 * lines up again on each call rather than holding views. The tests set quantities on the qualified
 * and defective NumberLayouts, pick warehouses through the picker screen and submit through the
 * bill dialog. They then read back the JSON body and the query parameters the backend recorded.
 */
package com.jaltero.modules.inventory

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.stocktask.StockOrderActivity
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Sales-return stock-in as InventoryHostActivity shows it for type 5: qualified and
 * defective lines into their own warehouses, the caps, the customer filter and the order link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class SalesReturnInFragmentTest {
    @get:Rule
    val backend = Backend()

    private lateinit var host: AppCompatActivity
    private lateinit var fragment: SalesReturnInFragment

    /**
     * Logs in before showing the fragment; every test calls this first because host and fragment
     * are lateinit.
     */
    private fun show() {
        host = Screens.login(backend)
        fragment = Screens.show(SalesReturnInFragment.newInstance(), host, 1800)
        // The first task has two product lines, so later code can index lines()[0] and lines()[1]
        // once this wait is over.
        backend.await { lines().size == 2 }
    }

    /**
     * The RefreshRecyclerView wraps the list, and recyclerView() yields the inner one whose rows
     * the Screens helpers read.
     */
    private fun list() = fragment.view!!.findViewById<RefreshRecyclerView>(R.id.stock_task_sales_return_in_recycler_view).recyclerView()

    private fun tasks() = Screens.titles(list(), R.id.sales_return_in_item_code)

    /**
     * The first task row; its products are the ones lines() expands, and its buttons confirm the
     * task and open its order.
     */
    private fun task() = Screens.rows(list(), R.id.sales_return_in_item_code).first().second

    /**
     * Product lines are the direct children of the first task row's expansion container, in list
     * order; with no rows yet the empty list lets the wait in show() keep polling instead of
     * throwing.
     */
    private fun lines(): List<View> {
        val rows = Screens.rows(list(), R.id.sales_return_in_item_code)
        if (rows.isEmpty()) return emptyList()
        val products = rows.first().second.findViewById<LinearLayout>(R.id.sales_return_in_item_expansion_container)
        return (0 until products.childCount).map { products.getChildAt(it) }
    }

    private fun qualified(line: View) = line.findViewById<NumberLayout>(R.id.item_sales_return_in_qualified_number_layout)

    private fun defective(line: View) = line.findViewById<NumberLayout>(R.id.item_sales_return_in_unqualified_number_layout)

    /** The user picks the warehouse at position for the line's qualified or defective part. */
    private fun pickWarehouse(line: View, position: Int, qualified: Boolean) {
        val picker = Screens.pickWarehouse(backend, host, line.findViewById(if (qualified) R.id.item_sales_return_in_qualified_depository_layout
                else R.id.item_sales_return_in_unqualified_depository_layout), position)
        // Each default is the opposite of the expected value, so an extra the fragment never set
        // fails here instead of passing by default.
        assertEquals(qualified, picker.intent.getBooleanExtra("isQualified", !qualified))
        assertTrue(picker.intent.getBooleanExtra("checkWarehouseBin", false))
    }

    @Test
    fun qualifiedAndDefectiveGoodsAreStockedIntoTheirWarehouses() {
        show()
        assertEquals(listOf("XT20261202", "XT20261206"), tasks())
        // The first line takes only qualified goods and the second has a defective part; the
        // destructuring reads just the first two lines.
        val (good, bad) = lines()
        assertEquals(View.VISIBLE, good.findViewById<View>(R.id.item_sales_return_in_qualified_layout).visibility)
        assertEquals(View.GONE, good.findViewById<View>(R.id.item_sales_return_in_unqualified_layout).visibility)
        assertEquals(View.VISIBLE, bad.findViewById<View>(R.id.item_sales_return_in_unqualified_layout).visibility)
        assertEquals(12.0, qualified(good).number, 0.0)
        assertEquals(0.0, defective(bad).number, 0.0)

        // The defective part starts at 0 and takes at most 3, as
        // quantitiesStayWithinTheReturnedOnes shows; lines are looked up again rather than reusing
        // good and bad.
        defective(lines()[1]).setNumber(3.0)
        pickWarehouse(lines()[0], 0, true)
        // Position 0 is 成品仓 and position 2 is 质检仓; the records below show them sent as warehouse
        // ids 1 and 3.
        pickWarehouse(lines()[1], 2, false)
        assertEquals("成品仓", Screens.text(lines()[0], R.id.item_sales_return_in_qualified_depository_name))
        assertEquals("质检仓", Screens.text(lines()[1], R.id.item_sales_return_in_unqualified_depository_name))

        Screens.tap(task().findViewById(R.id.sales_return_in_item_btn_confirm))
        val dialog = Screens.latestDialog()
        assertEquals("销售退货入库清单", Screens.text(dialog.window!!.decorView, R.id.stock_task_bill_dialog_title))
        dialog.findViewById<EditText>(R.id.etBillComment).setText("客户退回")
        Screens.tap(dialog.findViewById(R.id.tvBillSure))
        backend.await { Screens.lastToast() == "提交成功" }

        val sent = Screens.body(backend, "/api/inventory/sales-return-in")
        assertEquals(901L, sent["batchId"].asLong)
        assertEquals("客户退回", sent["comments"].asString)
        val records = sent["records"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf(9011L, 9012L), records.map { it["id"].asLong })
        assertEquals(listOf(12.0, 3.0), records.map { it["quantity"].asDouble })
        assertEquals(listOf(1L, 3L), records.map { it["warehouse"].asLong })
        assertEquals(listOf(0, 1), records.map { it["type"].asInt })
        // A second tasks request after the success toast shows that submitting reloads the list.
        backend.await { Screens.requests(backend, "/api/inventory/sales-return-in/tasks").size == 2 }
    }

    @Test
    fun quantitiesStayWithinTheReturnedOnes() {
        show()
        // 13 is one over the 12 returned, so the value is refused with a toast and the old number
        // stays; the defective part's cap of 3 works the same way.
        qualified(lines()[0]).setNumber(13.0)
        assertEquals("合格品入库数量不能超过总数量", Screens.lastToast())
        assertEquals(12.0, qualified(lines()[0]).number, 0.0)
        defective(lines()[1]).setNumber(4.0)
        assertEquals("次品入库数量不能超过总数量", Screens.lastToast())
        assertEquals(3.0, defective(lines()[1]).number, 0.0)
    }

    @Test
    fun theCustomerFilterAndTheOrderLink() {
        show()
        // The info icon opens the task's order, with the order id and the customer name passed as
        // extras.
        Screens.tap(task().findViewById(R.id.sales_return_in_item_img_info))
        val order = shadowOf(host).nextStartedActivity
        assertEquals(StockOrderActivity::class.java.name, order.component!!.className)
        assertEquals(330L, order.getSerializableExtra("orderId"))
        assertEquals("华远贸易", order.getStringExtra("title"))

        // Calls the confirm callback directly, as the filter panel would, with a customer item of
        // id 22; the reload sends the id as a bracketed list and keeps only that customer's task.
        fragment.getFilterViewConfirmCallBack()!!("", StockTaskFilterItemBean(id = 22), null)
        backend.await { tasks() == listOf("XT20261206") }
        assertEquals("[22]", Screens.requests(backend, "/api/inventory/sales-return-in/tasks").last().params["customerIds"])
    }
}
