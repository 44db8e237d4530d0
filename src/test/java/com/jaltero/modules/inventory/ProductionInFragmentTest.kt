/*
 * Drives the production and WIP stock-in lists of InventoryHostActivity through loading,
 * searching, editing line quantities, picking warehouses and batches, and posting. open applies a
 * system config before opening the host, so the same lists run with batch and scan-confirmation
 * settings; resetConfig puts the default back after each test. Tasks are found by task number and
 * product lines by their name rows, and submit confirms the bill dialog. With scan confirmation
 * on, tapping stock-in starts InventoryBatchQRActivity instead of opening the dialog. The post
 * then comes from that scan screen.
 */
package com.jaltero.modules.inventory

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.task.BillDetailActivity
import com.jaltero.bean.SystemConfig
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** Production and WIP stock-in, as the hub opens them (host types 2 and 10). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class ProductionInFragmentTest {
    @get:Rule
    val backend = Backend()

    private lateinit var host: InventoryHostActivity

    @After
    fun resetConfig() = SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())

    private fun open(type: Int, config: SystemConfig = SystemConfig()) {
        val caller = Screens.login(backend)
        // The config is set after login, so it is the one in force when the host opens.
        SystemConfigHelper.update(caller, config)
        host = Screens.open(caller, Intent(caller, InventoryHostActivity::class.java).putExtra(InventoryHostActivity.EXTRA_FRAGMENT_TYPE, type),
                InventoryHostActivity::class.java)
        // Waits only until tasks are listed, so request counts read right after include just the
        // first list request.
        backend.await { tasks().isNotEmpty() }
    }

    private fun list() = host.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).recyclerView()

    /**
     * The text under tvTaskNumber of each row, that is, the listed task numbers in order.
     */
    private fun tasks() = Screens.titles(list(), R.id.tvTaskNumber)

    /**
     * first throws NoSuchElementException when no listed task has that number.
     */
    private fun task(number: String) = Screens.rows(list(), R.id.tvTaskNumber).first { it.first == number }.second

    /**
     * Product lines of every task in list order. In the scan test, index 2 is the first line of
     * the second task, SC20261202.
     */
    private fun lines() = Screens.rows(list(), R.id.tvProductName).map { it.second }

    private fun submit(title: String, comment: String) {
        val dialog = Screens.latestDialog()
        assertEquals(title, Screens.text(dialog.window!!.decorView, R.id.stock_task_bill_dialog_title))
        dialog.findViewById<EditText>(R.id.etBillComment).setText(comment)
        Screens.tap(dialog.findViewById(R.id.tvBillSure))
    }

    @Test
    fun theProductionTasksAreListedSearchedAndLeadToTheirBillAndBooking() {
        open(InventoryHostActivity.PRODUCTION_IN)
        assertEquals("生产入库", host.supportActionBar!!.title)
        val request = Screens.requests(backend, "/api/inventory/production-in/tasks").single()
        // The first page asks for 30 tasks from offset 0.
        assertEquals("0" to "30", request.params["offset"] to request.params["limit"])
        assertEquals(listOf("SC20261201", "SC20261202"), tasks())
        assertEquals("装配", Screens.text(task("SC20261201"), R.id.tvTaskName))
        assertEquals(listOf("传动轴", "法兰", "支架"), lines().map { Screens.text(it, R.id.tvProductName) })
        assertEquals("20根", Screens.text(lines()[0], R.id.tvProductTotal))
        // The badge counts the listed tasks, and it drops to 1 once the search narrows the list.
        assertEquals("2", host.findViewById<TextView>(R.id.stockTaskDot).text.toString())

        val search = list().findViewById<EditText>(R.id.search_et)
        search.setText("SC20261202")
        // The search runs on the keyboard's search action and sends the text as billNumber.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        backend.await { tasks() == listOf("SC20261202") }
        assertEquals("SC20261202", Screens.requests(backend, "/api/inventory/production-in/tasks").last().params["billNumber"])
        assertEquals("1", host.findViewById<TextView>(R.id.stockTaskDot).text.toString())

        // The procedure link opens the job booking with id and exectionId as long extras, and the
        // info icon opens the bill by billId.
        Screens.tap(task("SC20261202").findViewById(R.id.tvTaskDetail))
        val booking = shadowOf(host).nextStartedActivity
        assertEquals(InventoryJobBookingDetailActivity::class.java.name, booking.component!!.className)
        assertEquals(9101L to 78L, booking.getLongExtra("id", 0) to booking.getLongExtra("exectionId", 0))
        Screens.tap(task("SC20261202").findViewById(R.id.ivTaskInfo))
        val bill = shadowOf(host).nextStartedActivity
        assertEquals(BillDetailActivity::class.java.name, bill.component!!.className)
        assertEquals(1202L, bill.getLongExtra("billId", 0))
    }

    @Test
    fun aProductionTaskIsStockedInWithinItsQuantityAndInThePickedWarehouse() {
        open(InventoryHostActivity.PRODUCTION_IN)
        // more than the line's total is refused and set back to the total
        lines()[0].findViewById<NumberLayout>(R.id.qualifiedNumLayout).setNumber(25.0)
        // 25 is above the line's total of 20, so it is refused with this toast. The 20 posted
        // below shows the value was set back to the total.
        assertEquals("入库数量不能大于产品总数", Screens.lastToast())
        lines()[1].findViewById<NumberLayout>(R.id.qualifiedNumLayout).setNumber(3.0)

        // Index 0 picks the warehouse shown as 成品仓, posted below as id 1. This list passes 5 as
        // taskType to the picker.
        val picker = Screens.pickWarehouse(backend, host, lines()[0].findViewById(R.id.tvQulifiedWarehouse), 0)
        assertEquals(5, picker.intent.getIntExtra("taskType", 0))
        assertEquals("成品仓", Screens.text(lines()[0], R.id.tvQulifiedWarehouse))

        Screens.tap(task("SC20261201").findViewById(R.id.btTaskIn))
        submit("生产入库清单", "首批")
        backend.await { Screens.lastToast() == "入库成功" }
        val sent = Screens.body(backend, "/api/inventory/production-in")
        assertEquals(1301L, sent["batchId"].asLong)
        assertEquals("首批", sent["comments"].asString)
        val records = sent["records"].asJsonArray.map { it.asJsonObject }
        // Only the two lines of SC20261201 are posted: the first at its full 20 and the second at
        // the edited 3.
        assertEquals(listOf(13011L, 13012L), records.map { it["id"].asLong })
        assertEquals(listOf(20.0, 3.0), records.map { it["quantity"].asDouble })
        assertEquals(1L, records[0]["warehouse"].asLong)
        // A line without a picked warehouse has no warehouse key at all, rather than a null value.
        assertEquals(false, records[1].has("warehouse"))
        // the list is loaded again, without the line stocked in whole
        backend.await { Screens.requests(backend, "/api/inventory/production-in/tasks").size == 2 && lines().size == 2 }

        // nothing to stock in
        lines()[1].findViewById<NumberLayout>(R.id.qualifiedNumLayout).setNumber(0.0)
        Screens.tap(task("SC20261202").findViewById(R.id.btTaskIn))
        assertEquals("产品不能为空", Screens.lastToast())
        assertEquals(1, Screens.requests(backend, "/api/inventory/production-in").size)
    }

    @Test
    fun withScanConfirmationEachLineNeedsABatchBeforeTheScan() {
        // Batch tracking with custom batch numbers, plus scan confirmation, makes stock-in require
        // a batch on every line of the task.
        open(InventoryHostActivity.PRODUCTION_IN, SystemConfig(use_inventory_batch = 1, customerized_batch_number = true,
                production_inventory_confirm = true))
        Screens.tap(task("SC20261202").findViewById(R.id.btTaskIn))
        // With a line still lacking a batch, the tap stops at this toast.
        assertEquals("存在未选择批次的任务", Screens.lastToast())

        Screens.tap(lines()[2].findViewById(R.id.tvQualifiedBatch))
        val picker = Screens.openStarted(host, SelectBatchActivity::class.java)
        assertEquals(1 to 0, picker.intent.getIntExtra("taskIndex", -1) to picker.intent.getIntExtra("childIndex", -1))
        val batches = picker.findViewById<View>(R.id.refreshRecyclerView).let { Screens.firstList(it)!! }
        Screens.awaitRows(backend, batches, R.id.tvBatchNum)
        Screens.tap(batches, R.id.tvBatchNum, "B20261202")
        // The chosen batch comes back as an activity result and is written into that line.
        Screens.returnResult(host, picker)
        assertEquals("B20261202", Screens.text(lines()[2], R.id.tvQualifiedBatch))

        Thread.sleep(1100)
        Screens.tap(task("SC20261202").findViewById(R.id.btTaskIn))
        val scan = shadowOf(host).nextStartedActivity
        assertEquals(InventoryBatchQRActivity::class.java.name, scan.component!!.className)
        // The scan screen gets type 2 and the selected task as JSON carrying its id 1302. Nothing
        // is posted until the scan screen confirms.
        assertEquals(2, scan.getIntExtra("type", 0))
        assertTrue(scan.getStringExtra("selectedTaskJson")!!.contains("1302"))
        assertTrue(Screens.requests(backend, "/api/inventory/production-in").isEmpty())
    }

    @Test
    fun wipTasksAreStockedInThroughTheWipRoute() {
        open(InventoryHostActivity.WIP_INT)
        assertEquals("半成品入库", host.supportActionBar!!.title)
        assertEquals(listOf("SC20261203"), tasks())
        // On this list the stock-in button carries the WIP wording.
        assertEquals("半成品入库", Screens.text(task("SC20261203"), R.id.btTaskIn))
        assertEquals("1", host.findViewById<TextView>(R.id.stockTaskDot).text.toString())
        lines()[0].findViewById<NumberLayout>(R.id.qualifiedNumLayout).setNumber(4.0)

        Screens.tap(task("SC20261203").findViewById(R.id.btTaskIn))
        submit("生产入库清单", "")
        backend.await { Screens.lastToast() == "入库成功" }
        // WIP posts batch id 1401 to its own path and never touches the production path.
        val sent = Screens.body(backend, "/api/inventory/wip-in")
        assertEquals(1401L, sent["batchId"].asLong)
        assertEquals(listOf(4.0), sent["records"].asJsonArray.map { it.asJsonObject["quantity"].asDouble })
        assertTrue(Screens.requests(backend, "/api/inventory/production-in").isEmpty())
        // A second list request after the post shows the list was reloaded.
        backend.await { Screens.requests(backend, "/api/inventory/wip-in/tasks").size == 2 }
    }

    @Test
    fun aWipTaskConfirmedByScanIsStockedInThroughTheWipRoute() {
        // Scan confirmation without batch tracking sends the tap straight to the scan screen, with
        // no batch check first.
        open(InventoryHostActivity.WIP_INT, SystemConfig(production_inventory_confirm = true))
        Screens.tap(task("SC20261203").findViewById(R.id.btTaskIn))
        val scan = Screens.openStarted(host, InventoryBatchQRActivity::class.java)
        // handleDecode returns true for an accepted code, and Screens.idle lets the work it starts
        // finish before the menu action.
        assertTrue(scan.handleDecode("ZJ-01|4", "QR_CODE"))
        Screens.idle()
        // The scan screen's stock action opens the same bill dialog the list uses.
        scan.onOptionsItemSelected(RoboMenuItem(R.id.stock_action))
        Screens.idle()
        submit("生产入库清单", "")
        // The scan screen finishes once the post succeeds.
        backend.await { scan.isFinishing }
        val sent = Screens.body(backend, "/api/inventory/wip-in")
        assertEquals(listOf(4.0), sent["records"].asJsonArray.map { it.asJsonObject["quantity"].asDouble })
        assertTrue(Screens.requests(backend, "/api/inventory/production-in").isEmpty())
    }
}
