/*
 * Exercises PurchaseIntoFragment under Robolectric against the fake server of the Backend rule.
 * The test logs in as the tenant whose settings need neither scan nor batch confirmation. show()
 * puts the fragment next to a badge TextView and waits for tasks. The tests then search, filter
 * through a StockTaskFilterDrawer attached by hand, pick warehouses, edit quantities and submit
 * the bill dialog, checking both the screen and the paths, parameters and JSON bodies the server
 * recorded. One test changes SystemConfig through SystemConfigHelper to reach the batch check and
 * then sets the default back.
 */
package com.jaltero.modules.inventory

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.stocktask.PurchaseDetailActivity
import com.jaltero.bean.SystemConfig
import com.jaltero.modules.inventory.adapters.PurchaseInAdapter
import com.jaltero.modules.inventory.view.StockTaskFilterDrawer
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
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
 * The purchase-receiving list (with the host's supplier filter and the order link) as
 * InventoryHostActivity shows it for type 1, in an activity holding the red-dot badge the list sets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class PurchaseIntoFragmentTest {
    @get:Rule
    val backend = Backend()

    private lateinit var host: AppCompatActivity
    private lateinit var fragment: PurchaseIntoFragment
    private lateinit var dot: TextView

    private fun show() {
        // the direct way, without confirming scans or batches (the other tenant's settings)
        host = Screens.login(backend, "free", "654321")
        dot = TextView(host).apply { id = R.id.stockTaskDot }
        fragment = Screens.show(PurchaseIntoFragment.newInstance(), host, 1600, listOf(dot))
        backend.await { tasks().isNotEmpty() }
    }

    /**
     * Returns the RefreshRecyclerView itself rather than its inner list, so the validation test
     * can reach its adapter.
     */
    private fun list() = fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)

    private fun tasks() = Screens.titles(list().recyclerView(), R.id.tvTaskNumber)

    /**
     * Takes the first row whose task number matches; it throws if no row shows that number.
     */
    private fun task(number: String) = Screens.rows(list().recyclerView(), R.id.tvTaskNumber).first { it.first == number }.second

    /**
     * Product lines of all tasks, in list order: the first task's two lines come before the second
     * task's single line.
     */
    private fun lines() = Screens.rows(list().recyclerView(), R.id.tvProductName).map { it.second }

    private fun listRequests() = Screens.requests(backend, "/api/inventory/purchase-in/tasks")

    /** Submits the bill dialog showing, with a comment. */
    private fun confirmBill(comment: String) {
        val dialog = Screens.latestDialog()
        dialog.findViewById<EditText>(R.id.etBillComment).setText(comment)
        Screens.tap(dialog.findViewById(R.id.tvBillSure))
    }

    @Test
    fun theListLoadsAfterTheWarehousesAndIsSearchedAndFilteredBySupplier() {
        show()
        // The warehouses are requested before the tasks, and the test checks this order as well as
        // the two paths.
        assertEquals(listOf("/api/inventory/warehouses", "/api/inventory/purchase-in/tasks"),
                backend.server.requests().map { it.path })
        assertEquals("2", backend.server.requests().first().params["type"])
        // The first page asks for offset 0 and limit 30.
        assertEquals("0" to "30", listRequests().single().params.let { it["offset"] to it["limit"] })
        assertEquals(listOf("CG20261201", "CG20261205"), tasks())
        assertEquals("宏达机械厂", Screens.text(task("CG20261201"), R.id.tvTaskName))
        assertEquals(listOf("六角螺栓", "平垫圈", "支架"), lines().map { Screens.text(it, R.id.tvProductName) })
        // every line starts in the QC warehouse, with its whole quantity
        assertEquals("质检仓", Screens.text(lines()[0], R.id.tvQulifiedWarehouse))
        // The badge shows the number of loaded tasks: 2 here, then 1 once the search leaves a
        // single task.
        assertEquals("2", dot.text.toString())

        // The search field sits inside the recycler view, so it is found through the list and not
        // the fragment root.
        val search = list().recyclerView().findViewById<EditText>(R.id.search_et)
        search.setText("CG20261205")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        backend.await { tasks() == listOf("CG20261205") }
        // The search text is sent as the number parameter of a new tasks request.
        assertEquals("CG20261205", listRequests().last().params["number"])
        assertEquals("1", dot.text.toString())

        // a scanned task code "#!<number>" searches that number
        fragment.onActivityResult(PurchaseIntoFragment.STOCK_QR_SEARCH_REQUEST, Activity.RESULT_OK,
                Intent().putExtra("content", "#!CG20261201"))
        backend.await { tasks() == listOf("CG20261201") }

        // the end-side drawer, as the host sets it up for type 1: the suppliers, one picked
        search.setText("")
        // Clearing the search first brings back both tasks, so the supplier filter works on the
        // full list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        backend.await { tasks().size == 2 }
        val drawer = StockTaskFilterDrawer(host)
        (fragment.view!!.parent.parent as ViewGroup).addView(drawer) // beside the tab, in the host's layout
        // The drawer needs a worker before it can request its filter data.
        drawer.mInventoryWorker = InventoryTaskWorker(host)
        // Passing the fragment's callback means confirming the drawer reloads this fragment's
        // list.
        drawer.updateFilterView(1, fragment.filterViewConfirmCallBack)
        drawer.requestFilterData(null)
        val suppliers = drawer.findViewById<RecyclerView>(R.id.stock_task_filter_drawer_factory_recycler_view)
        Screens.awaitRows(backend, suppliers, R.id.stock_task_filter_supplier_item_name)
        assertEquals("PURCHASE", Screens.requests(backend, "/api/inventory/tasks/filter").single().params["type"])
        assertEquals(listOf("宏达机械厂", "鑫源五金"), Screens.titles(suppliers, R.id.stock_task_filter_supplier_item_name))
        Screens.tap(suppliers, R.id.stock_task_filter_supplier_item_name, "鑫源五金")
        Screens.tap(drawer.findViewById(R.id.stock_task_filter_drawer_btn_confirm))
        backend.await { tasks() == listOf("CG20261205") }
        // The picked supplier's id goes out as a bracketed list, here id 8 for the second
        // supplier.
        assertEquals("[8]", listRequests().last().params["supplierIds"])

        // the info icon opens the purchase order
        Screens.tap(task("CG20261205").findViewById(R.id.ivTaskInfo))
        val started = shadowOf(host).nextStartedActivity
        assertEquals(PurchaseDetailActivity::class.java.name, started.component!!.className)
        assertEquals(302L, started.getLongExtra("orderId", 0))
        assertEquals("鑫源五金", started.getStringExtra("title"))
    }

    @Test
    fun aTaskIsStockedInWithTheWarehousePickedForALine() {
        show()
        // Position 0 of the picker sets this line's warehouse; the submitted record shows it as
        // warehouse id 1.
        Screens.pickWarehouse(backend, host, lines()[0].findViewById(R.id.tvQulifiedWarehouse), 0)
        assertEquals("成品仓", Screens.text(lines()[0], R.id.tvQulifiedWarehouse))
        // The second line stocks in only 25, so after the reload it keeps the rest, 15.
        lines()[1].findViewById<NumberLayout>(R.id.qualifiedNumLayout).setNumber(25.0)

        Screens.tap(task("CG20261201").findViewById(R.id.btTaskIn))
        assertEquals("采购入库清单", Screens.text(Screens.latestDialog().window!!.decorView, R.id.stock_task_bill_dialog_title))
        confirmBill("到货两批")
        backend.await { Screens.lastToast() == "入库成功" }

        val sent = Screens.body(backend, "/api/inventory/purchase-in")
        assertEquals(501L, sent["batchId"].asLong)
        assertEquals("到货两批", sent["comments"].asString)
        val records = sent["records"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf(5011L, 5012L), records.map { it["id"].asLong })
        // The first line goes in whole at 100. The second line keeps its starting QC warehouse, id
        // 3, because no other warehouse was picked for it.
        assertEquals(listOf(100.0, 25.0), records.map { it["quantity"].asDouble })
        assertEquals(listOf(1L, 3L), records.map { it["warehouse"].asLong })
        // the list is loaded again: the line stocked in whole leaves, the other keeps what is left
        backend.await { listRequests().size == 2 && lines().size == 2 }
        assertEquals(listOf("平垫圈", "支架"), lines().map { Screens.text(it, R.id.tvProductName) })
        assertEquals("15个", Screens.text(lines()[0], R.id.tvProductTotal))
    }

    @Test
    fun aTaskIsNotSubmittedWithoutWarehouseBatchOrQuantity() {
        show()
        // The cast reaches the adapter's data model, so a line can lose its warehouse without
        // going through the UI.
        val adapter = list().adapter as PurchaseInAdapter
        // a line with no warehouse (as when there is no QC warehouse)
        adapter.dataList[0].childsList[1].qualifiedWarehouse = null
        // The check runs before any dialog opens, so the toast is the only result.
        Screens.tap(task("CG20261201").findViewById(R.id.btTaskIn))
        assertEquals("存在未选择仓库的任务", Screens.lastToast())

        // batches on, with typed batch numbers: each line needs its batch
        SystemConfigHelper.update(host, SystemConfig(use_inventory_batch = 1, customerized_batch_number = true))
        // The other task is tapped here because the first one still has its line without a
        // warehouse.
        Screens.tap(task("CG20261205").findViewById(R.id.btTaskIn))
        assertEquals("存在未选择批次的任务", Screens.lastToast())

        SystemConfigHelper.update(host, SystemConfig())
        // nothing to stock in (the button takes one tap a second)
        Thread.sleep(1100)
        // lines()[2] is the only line of the second task, so zeroing it leaves that task with
        // nothing to stock in.
        lines()[2].findViewById<NumberLayout>(R.id.qualifiedNumLayout).setNumber(0.0)
        Screens.tap(task("CG20261205").findViewById(R.id.btTaskIn))
        assertEquals("产品不能为空", Screens.lastToast())
        // None of the three rejected taps posted anything.
        assertTrue(Screens.requests(backend, "/api/inventory/purchase-in").isEmpty())
    }

    @Test
    fun groupedByProductTheCheckedTasksAreStockedInTogether() {
        show()
        // Switching to product grouping loads the by-item endpoint, which returns two product
        // rows.
        Screens.tap(fragment.view!!.findViewById(R.id.btShowProduction))
        backend.await { Screens.requests(backend, "/api/inventory/purchase-in/tasks/by-item").isNotEmpty() && lines().size == 2 }
        // This container is visible in product mode, and the per-order list comes back through it.
        assertEquals(View.VISIBLE, fragment.view!!.findViewById<View>(R.id.noProductionContainer).visibility)
        lines().forEach { Screens.tap(it.findViewById(R.id.cbProductCheck)) }
        Screens.tap(fragment.view!!.findViewById(R.id.btBatchStock))
        // An empty comment is accepted by the batch submit.
        confirmBill("")
        backend.await { Screens.lastToast() == "入库成功" }

        val records = Screens.body(backend, "/api/inventory/purchase-in/batch")["records"].asJsonArray.map { it.asJsonObject }
        // Batch records point to task batches 501 and 503 instead of line ids, and both go into
        // warehouse 3.
        assertEquals(listOf(501L, 503L), records.map { it["taskBatchId"].asLong })
        assertEquals(listOf(100.0, 60.0), records.map { it["quantity"].asDouble })
        assertEquals(listOf(3L, 3L), records.map { it["warehouse"].asLong })

        // back to the per-order list
        Screens.tap(fragment.view!!.findViewById(R.id.btNoproduction))
        backend.await { tasks().size == 2 }
    }

    @Test
    fun aClosedTaskLeavesTheList() {
        show()
        // Closing goes straight to the delete request; no confirmation dialog is handled here.
        Screens.tap(task("CG20261205").findViewById(R.id.btTaskDelete))
        backend.await { tasks() == listOf("CG20261201") }
        // The closed task is identified by its batchId, 502.
        assertEquals("502", Screens.requests(backend, "/api/inventory/purchase-in/task/delete").single().params["batchId"])
        assertEquals("1", dot.text.toString())
    }
}
