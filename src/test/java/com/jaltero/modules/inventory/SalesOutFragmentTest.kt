/*
 * Exercises SalesOutFragment under Robolectric against the fake server of the Backend rule, logged
 * in as the tenant without scan or batch confirmation. show() places the fragment next to a badge
 * TextView and waits for two tasks. The tests pick a warehouse and read its stock, hold the
 * quantity to its cap, submit the bill dialog and read the posted JSON. They also remove the
 * fragment while its submit is pending, stop a task through its confirmation dialog, open the
 * order screen, and call the customer filter callback directly. Scan confirmation is switched on
 * in one test and set back to the default in a finally block.
 */
package com.jaltero.modules.inventory

import android.content.DialogInterface
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.stocktask.StockOrderActivity
import com.jaltero.bean.SystemConfig
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import com.jaltero.widgets.RefreshRecyclerView
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Sales stock-out as InventoryHostActivity shows it for type 0, stopping a task,
 * the customer filter and the order behind a task.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class SalesOutFragmentTest {
    @get:Rule
    val backend = Backend()

    private lateinit var host: AppCompatActivity
    private lateinit var fragment: SalesOutFragment
    private lateinit var dot: TextView

    private fun show() {
        // the direct way, without confirming scans or batches (the other tenant's settings)
        host = Screens.login(backend, "free", "654321")
        dot = TextView(host).apply { id = R.id.stockTaskDot }
        fragment = Screens.show(SalesOutFragment.newInstance(), host, 1600, listOf(dot))
        backend.await { tasks().size == 2 }
    }

    private fun list() = fragment.view!!.findViewById<RefreshRecyclerView>(R.id.stocktask_salesout_recycler_view).recyclerView()

    private fun tasks() = Screens.titles(list(), R.id.sales_out_item_code)

    private fun task() = Screens.rows(list(), R.id.sales_out_item_code).first().second

    /**
     * single() fails if more than one line row is shown.
     */
    private fun line() = Screens.rows(list(), R.id.item_salesout_expansion_title).single().second

    @Test
    fun aTaskGoesOutOfThePickedWarehouse() {
        show()
        assertEquals(listOf("XS20261201", "XS20261208"), tasks())
        assertEquals("2", dot.text.toString())
        assertEquals("平垫圈", Screens.text(line(), R.id.item_salesout_expansion_title))
        assertEquals(20.0, line().findViewById<NumberLayout>(R.id.item_salesout_number_layout).number, 0.0)
        // The line starts with no warehouse, and no stock is shown for it.
        assertEquals("无", Screens.text(line(), R.id.item_salesout_depository_name))

        Screens.pickWarehouse(backend, host, line().findViewById(R.id.item_salesout_depository_layout), 0)
        // Picking position 0 sets the warehouse and starts a stock request, and the test waits for
        // its answer of 15.
        backend.await { Screens.text(line(), R.id.item_salesout_depository_product_number) == "15个" }
        assertEquals("成品仓", Screens.text(line(), R.id.item_salesout_depository_name))
        val asked = Screens.requests(backend, "/api/inventory/item/stock").map { listOf(it.params["rootItemId"], it.params["warehouseId"]) }
        // Stock may be asked more than once, but only ever for item P200 in warehouse 1.
        assertEquals(listOf(listOf("P200", "1")), asked.distinct())

        // 25 is more than the line's 20, so a toast appears and the value stays at 20.
        line().findViewById<NumberLayout>(R.id.item_salesout_number_layout).setNumber(25.0)
        assertEquals("出库数量不能超过总数量", Screens.lastToast())
        assertEquals(20.0, line().findViewById<NumberLayout>(R.id.item_salesout_number_layout).number, 0.0)

        Screens.tap(task().findViewById(R.id.sales_out_item_btn_layout_confirm))
        val dialog = Screens.latestDialog()
        assertEquals("销售出库清单", Screens.text(dialog.window!!.decorView, R.id.stock_task_bill_dialog_title))
        dialog.findViewById<EditText>(R.id.etBillComment).setText("整单发")
        Screens.tap(dialog.findViewById(R.id.tvBillSure))
        backend.await { Screens.lastToast() == "出库成功" }
        val sent = Screens.body(backend, "/api/inventory/sales-out")
        assertEquals(951L, sent["batchId"].asLong)
        assertEquals("整单发", sent["comments"].asString)
        val record = sent["records"].asJsonArray.single().asJsonObject
        // The record goes out with the picked warehouse id 1 and the full 20.
        assertEquals(listOf(9511L, 1L), listOf(record["id"].asLong, record["warehouse"].asLong))
        assertEquals(20.0, record["quantity"].asDouble, 0.0)
        // A second batches request shows the list reloads after the stock-out.
        backend.await { Screens.requests(backend, "/api/inventory/sales-out/batches").size == 2 }
    }

    @Test
    fun aStockOutAnsweredAfterTheScreenIsLeftIsDropped() {
        show()
        // The dialog is opened first, so only the confirm tap and the fragment's removal happen
        // inside the Backend block.
        Screens.tap(task().findViewById(R.id.sales_out_item_btn_layout_confirm))
        // what an answer's handler throws on the main thread (it would end the app on a phone)
        val crashes = mutableListOf<Throwable>()
        // Errors routed to RxJava's global handler are collected instead of being thrown.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            backend.answersAfterTheFirstFrame {
                Screens.tap(Screens.latestDialog().findViewById(R.id.tvBillSure))
                host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
            }
            backend.settle()
        } finally {
            // The global handler is reset in finally so later tests get the default behaviour.
            RxJavaPlugins.setErrorHandler(null)
        }
        // No error reached the handler, yet the request below shows the stock-out was still sent.
        assertEquals(emptyList<Throwable>(), crashes)
        assertEquals(951L, Screens.body(backend, "/api/inventory/sales-out")["batchId"].asLong)
    }

    @Test
    fun aStoppedTaskLeavesTheListAndThePendingCount() {
        show()
        Screens.tap(task().findViewById(R.id.sales_out_item_btn_layout_delete))
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("已入库数小于申请收货数量，是否不再收货？", shadowOf(ask).message.toString())
        // The positive button confirms stopping the task; only then is the delete request sent.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        backend.await { tasks() == listOf("XS20261208") }
        // The stopped task is identified by its batchId, 951, and the badge drops from 2 to 1.
        assertEquals("951", Screens.requests(backend, "/api/inventory/sales-out/task/delete").single().params["batchId"])
        assertEquals("1", dot.text.toString())
    }

    @Test
    fun theCustomerFilterAndTheOrderBehindATask() {
        show()
        Screens.tap(task().findViewById(R.id.sales_out_item_img_info))
        // The info icon opens StockOrderActivity, which is titled with the customer's name.
        val order = Screens.openStarted(host, StockOrderActivity::class.java)
        assertEquals("华远贸易", order.supportActionBar!!.title)
        val products = Screens.firstList(order.window.decorView)!!
        // Products load after the screen opens, so the test waits for the single row.
        backend.await { Screens.rows(products).size == 1 }
        val product = Screens.rows(products).single()
        assertEquals("平垫圈", Screens.text(product, R.id.item_title))
        assertEquals("15个", Screens.text(product, R.id.item_stock_number))
        assertEquals("20个", Screens.text(product, R.id.item_purchase_number))
        assertEquals("备注：月底前发货", Screens.text(product, R.id.item_comment))
        // The order is fetched by its id, 340.
        assertEquals("340", Screens.requests(backend, "/api/inventory/sales-order").single().params["id"])

        // A customer item with id 22 reloads the list with customerIds "[22]".
        fragment.getFilterViewConfirmCallBack()!!("", StockTaskFilterItemBean(id = 22), null)
        backend.await { tasks() == listOf("XS20261208") }
        assertEquals("[22]", Screens.requests(backend, "/api/inventory/sales-out/batches").last().params["customerIds"])
        // A null item clears the filter, and the next request carries no customerIds.
        fragment.getFilterViewConfirmCallBack()!!("", null, null)
        backend.await { tasks().size == 2 }
        assertNull(Screens.requests(backend, "/api/inventory/sales-out/batches").last().params["customerIds"])
    }

    @Test
    fun withScanConfirmationOnATaskGoesToTheScanScreen() {
        show()
        // With order_inventory_confirm on, the confirm button opens InventoryBatchQRActivity
        // instead of the bill dialog, and no stock-out is posted.
        SystemConfigHelper.update(host, SystemConfig(order_inventory_confirm = true))
        try {
            Screens.tap(task().findViewById(R.id.sales_out_item_btn_layout_confirm))
            val scan = shadowOf(host).nextStartedActivity
            assertEquals(InventoryBatchQRActivity::class.java.name, scan.component!!.className)
            assertEquals(0, Screens.requests(backend, "/api/inventory/sales-out").size)
        } finally {
            SystemConfigHelper.update(host, SystemConfig())
        }
    }
}
