/*
 * Drives InventoryHostActivity through Robolectric for each stock-task type it can be opened with.
 * For each type it checks the list request, the rows rendered and the JSON body posted when a task
 * is submitted. Most tests log in, open the host with EXTRA_FRAGMENT_TYPE, and wait on the Backend
 * rule until the list request is recorded and rows appear. submit then checks the bill dialog's
 * title, types the comment and confirms. Each open reassigns host, so list and rows always read
 * the screen opened last.
 */
package com.jaltero.modules.inventory

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.support.v4.view.ViewPager
import com.jaltero.Backend
import com.jaltero.bean.SystemConfig
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.Screens
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.modules.inventory.entities.InventoryTaskSize
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The stock-task host by type; material preparation (one task,
 * aggregated batch), WIP out, material and WIP return; the pending counts; the tabbed screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class InventoryHostActivityTest {
    /**
     * The rule records the requests the screens make. The tests read them back through
     * Screens.requests and Screens.body, and backend.await polls until a condition holds.
     */
    @get:Rule
    val backend = Backend()

    /**
     * lateinit, so list() and rows() throw UninitializedPropertyAccessException if they are called
     * before any screen is opened.
     */
    private lateinit var host: InventoryHostActivity

    /**
     * Opens the host for one task type and returns only after the list request on path is recorded
     * and at least one task-number row is bound. A type whose list comes back empty can never
     * satisfy this wait.
     */
    private fun open(type: Int, path: String): InventoryHostActivity {
        val caller = Screens.login(backend)
        host = Screens.open(caller, Intent(caller, InventoryHostActivity::class.java).putExtra(InventoryHostActivity.EXTRA_FRAGMENT_TYPE, type),
                InventoryHostActivity::class.java)
        backend.await { Screens.requests(backend, path).isNotEmpty() && rows(R.id.tvTaskNumber).isNotEmpty() }
        return host
    }

    /**
     * Looked up on every call because host may have been replaced by a later open.
     */
    private fun list() = host.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).recyclerView()

    /**
     * Screens.rows pairs the text under id with the row view; the aggregated test compares the
     * first elements with product names. Only the views are kept here.
     */
    private fun rows(id: Int) = Screens.rows(list(), id).map { it.second }

    /**
     * The dialog title is asserted before anything is typed, so a wrong dialog fails here instead
     * of posting. An empty comment is typed as it is.
     */
    private fun submit(title: String, comment: String) {
        val dialog = Screens.latestDialog()
        assertEquals(title, Screens.text(dialog.window!!.decorView, R.id.stock_task_bill_dialog_title))
        dialog.findViewById<EditText>(R.id.etBillComment).setText(comment)
        Screens.tap(dialog.findViewById(R.id.tvBillSure))
    }

    @Test
    fun aPreparationTaskGoesOutOfItsWarehouses() {
        open(InventoryHostActivity.MATERIAL_PREPARE_OUT, "/api/inventory/material/tasks")
        assertEquals("备料出库", host.supportActionBar!!.title)
        // Preparation and return share this path and differ only in taskType, which the return
        // case further down checks as well.
        assertEquals("MATERIAL_REQUIREMENT", Screens.requests(backend, "/api/inventory/material/tasks").first().params["taskType"])
        assertEquals(listOf("SC20261201", "SC20261202"), rows(R.id.tvTaskNumber).map { Screens.text(it, R.id.tvTaskNumber) })
        // The badge shows how many tasks are listed, two here.
        assertEquals("2", host.findViewById<TextView>(R.id.stockTaskDot).text.toString())
        // A lambda, so the first product row is fetched again on each call and later checks see
        // the row as it is currently bound.
        val bolts = { rows(R.id.tvProductName).first() }
        assertEquals("六角螺栓", Screens.text(bolts(), R.id.tvProductName))

        // Picks the warehouse at index 1 for the first line; the stock it reports then fills
        // tvInventoryNum.
        Screens.pickWarehouse(backend, host, bolts().findViewById(R.id.tvQulifiedWarehouse), 1)
        backend.await { Screens.text(bolts(), R.id.tvInventoryNum).startsWith("500") }
        // With 500 in stock the text carries the shortage note. Once the quantity is lowered to
        // 400 only the amount and unit remain.
        assertEquals("500个 库存数量不足", Screens.text(bolts(), R.id.tvInventoryNum))
        bolts().findViewById<NumberLayout>(R.id.qualifiedNumLayout).setNumber(400.0)
        backend.await { Screens.text(bolts(), R.id.tvInventoryNum) == "500个 " }

        Screens.tap(rows(R.id.tvTaskNumber).first().findViewById(R.id.btTaskOperate))
        submit("备料出库清单", "领料")
        backend.await { Screens.lastToast() == "出库成功" }
        val sent = Screens.body(backend, "/api/inventory/material-prepare-out")
        // The posted records keep the edited 400 for the first line and 50 for the second. The
        // first line carries warehouse id 2, the one picked at index 1.
        assertEquals(1101L, sent["batchId"].asLong)
        assertEquals(false, sent["isWip"].asBoolean)
        val records = sent["records"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf(400.0, 50.0), records.map { it["quantity"].asDouble })
        assertEquals(2L, records[0]["warehouse"].asLong)
    }

    @Test
    fun checkedAggregatedMaterialsGoOutTogether() {
        open(InventoryHostActivity.MATERIAL_PREPARE_OUT, "/api/inventory/material/tasks")
        // Switches the list to the aggregated material view, whose rows are keyed by
        // tvproductionName instead of task number.
        host.findViewById<Button>(R.id.btShowProduction).performClick()
        backend.await { Screens.rows(list(), R.id.tvproductionName).size == 2 }
        val materials = Screens.rows(list(), R.id.tvproductionName)
        assertEquals(listOf("六角螺栓", "平垫圈"), materials.map { it.first })
        assertEquals("500个 库存数量不足", Screens.text(materials[0].second, R.id.tvInventoryNum))
        val all = host.findViewById<CheckBox>(R.id.cbSelectAll)
        // Select-all checks both materials before the batch button, so both go out in one post to
        // the batch path.
        all.performClick()
        Screens.tap(host.findViewById(R.id.btBatchStock))
        submit("备料出库清单", "合并领料")
        backend.await { Screens.lastToast() == "出库成功" }
        val sent = Screens.body(backend, "/api/inventory/material-prepare-out/batch")
        assertEquals(listOf("P100", "P200"), sent["records"].asJsonArray.map { it.asJsonObject["item"].asString })
        // 600 for P100 is above the 500 in stock shown with the shortage note, and it is still
        // posted as it is.
        assertEquals(listOf(600.0, 50.0), sent["records"].asJsonArray.map { it.asJsonObject["quantity"].asDouble })
    }

    @Test
    fun wipOutAndReturnsUseTheirLists() {
        open(InventoryHostActivity.WIP_OUT, "/api/inventory/wip-material/tasks")
        // The WIP-out list sends taskType "1", while the WIP-return list below sends
        // "MATERIAL_RETURN" on the same path.
        assertEquals("1", Screens.requests(backend, "/api/inventory/wip-material/tasks").first().params["taskType"])
        assertEquals(View.GONE, host.findViewById<View>(R.id.rl_bottom_bar).visibility)
        Screens.tap(rows(R.id.tvTaskNumber).first().findViewById(R.id.btTaskOperate))
        // An empty comment is accepted.
        submit("备料出库清单", "")
        backend.await { Screens.lastToast() == "出库成功" }
        // WIP out posts to the same path as material preparation and is told apart only by isWip.
        assertTrue(Screens.body(backend, "/api/inventory/material-prepare-out")["isWip"].asBoolean)

        // open reassigns host, so rows and list now read the material-return screen.
        open(InventoryHostActivity.MATERIAL_RETURN, "/api/inventory/material/tasks")
        assertEquals("MATERIAL_RETURN", Screens.requests(backend, "/api/inventory/material/tasks").last().params["taskType"])
        val line = rows(R.id.tvProductName).single()
        Screens.pickWarehouse(backend, host, line.findViewById(R.id.tvQulifiedWarehouse), 1)
        Screens.tap(rows(R.id.tvTaskNumber).single().findViewById(R.id.btTaskOperate))
        // Return uses its own dialog title and success toast, and posts batch id 1103 to the
        // return path.
        submit("还料入库清单", "余料")
        backend.await { Screens.lastToast() == "入库成功" }
        val back = Screens.body(backend, "/api/inventory/material-return")
        assertEquals(1103L, back["batchId"].asLong)

        open(InventoryHostActivity.WIP_RETURN, "/api/inventory/wip-material/tasks")
        // last() is needed because the WIP-out list earlier in this test already requested this
        // path.
        assertEquals("MATERIAL_RETURN", Screens.requests(backend, "/api/inventory/wip-material/tasks").last().params["taskType"])
        assertEquals(listOf("SC20261203"), rows(R.id.tvTaskNumber).map { Screens.text(it, R.id.tvTaskNumber) })
    }

    @Test
    fun salesOutHasItsScreenAndTheCountsComeFromThePendingTasks() {
        // Opened without the open helper, because this type's list is requested from the sales-out
        // batches path, which open's wait does not cover.
        val caller = Screens.login(backend)
        host = Screens.open(caller, Intent(caller, InventoryHostActivity::class.java).putExtra(InventoryHostActivity.EXTRA_FRAGMENT_TYPE, 0),
                InventoryHostActivity::class.java)
        assertEquals("销售出库", host.supportActionBar!!.title)
        backend.await { Screens.requests(backend, "/api/inventory/sales-out/batches").isNotEmpty() }

        var size: InventoryTaskSize? = null
        // The worker reports through a three-argument callback. Only the third argument, the
        // counts, is kept, and the test waits until it arrives.
        InventoryTaskWorker(host).getInventoryTaskSize { _, _, s -> size = s }
        backend.await { size != null }
        assertEquals(listOf(2, 2, 2, 1, 1, 1), listOf(size!!.orderOutQty, size!!.orderReturnQty, size!!.porderReturnQty,
                size!!.materialInQty, size!!.workInProcessMaterialOutQty, size!!.porderQcQty))
        // Two material-out tasks are counted, matching the two tasks the preparation list shows.
        assertEquals(2, size!!.materialOutQty)
    }

    @Test
    fun theTabbedScreenShowsTheAuthorisedTasks() {
        val caller = Screens.login(backend)
        // With these two authorities exactly two pages are built. The finally block puts the
        // default config back even when an assertion fails.
        SystemConfigHelper.update(caller, SystemConfig(authorities = listOf(324, 331)))
        try {
            val screen = Screens.start(InventoryTaskActivity::class.java, InventoryTaskActivity.newIntent(caller))
            val pages = screen.findViewById<ViewPager>(R.id.viewpager).adapter!!
            assertEquals(listOf("销售出库", "采购退货"), (0 until pages.count).map { pages.getPageTitle(it).toString() })
            backend.await { Screens.requests(backend, "/api/inventory/sales-out/batches").isNotEmpty() }
            // The whole tabbed screen makes a single count request.
            assertEquals(1, Screens.requests(backend, "/api/inventory/tasks/count").size)

            // With the default config no page is authorised, and the screen shows only the
            // no-permission text.
            SystemConfigHelper.update(caller, SystemConfig())
            val none = Screens.start(InventoryTaskActivity::class.java, InventoryTaskActivity.newIntent(caller))
            assertEquals("没有操作库存任务的权限", Screens.text(none.window.decorView, R.id.text))
        } finally {
            SystemConfigHelper.update(caller, SystemConfig())
        }
    }
}
