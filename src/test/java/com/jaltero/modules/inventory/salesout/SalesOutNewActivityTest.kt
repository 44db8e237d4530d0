/*
 * Drives SalesOutNewActivity and the screens it opens against the Backend rule, logged in as the
 * second tenant, and checks both the views and the JSON filters and bodies the backend recorded.
 * open() starts the activity and waits for the first list. The helpers read the list fragment's
 * RecyclerView, the conditionBar tabs and panel, and the prepare bill fragment tagged
 * material_prepare, finding each again from the views on every call. A flow checks rows, prepares,
 * confirms each product of the bill by long press or by scanning, then stocks out, which adds a
 * stock_out_bill child fragment. Tests that change SystemConfig rely on resetConfig to restore the
 * defaults.
 */
package com.jaltero.modules.inventory.salesout

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.SystemConfig
import com.jaltero.modules.inventory.InventoryTaskNewActivity
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.newcorepro.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/**
 * The sales-out picking flow, started as InventoryTaskNewActivity's 销售出库 entry does: the
 * list and its filters, the condition search, prepare, the prepare bill,
 * editing an allocation, scanning a product, the stock-out bill.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class SalesOutNewActivityTest {
    @get:Rule
    val backend = Backend()

    private lateinit var screen: SalesOutNewActivity

    /**
     * SystemConfig is updated on the application, so without this reset a scan-confirmation
     * setting would carry into later tests.
     */
    @After
    fun resetConfig() = SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())

    private fun open() {
        // the direct way, without confirming scans or batches (the other tenant's settings)
        val host = Screens.login(backend, "free", "654321")
        screen = Screens.start(SalesOutNewActivity::class.java, Intent(host, SalesOutNewActivity::class.java))
        backend.await { list().adapter!!.itemCount > 0 }
    }

    private fun listFragment() = screen.supportFragmentManager.findFragmentById(R.id.selectProductList)!!
    private fun list() = listFragment().view!!.findViewById<RecyclerView>(R.id.rv)
    private fun shown(id: Int) = Screens.rows(list()).map { Screens.text(it, id) }
    /**
     * The list queries send their conditions as one JSON string in the filter parameter, and this
     * parses the latest request's.
     */
    private fun filter(path: String): JsonObject =
            JsonParser().parse(Screens.requests(backend, path).last().params["filter"]).asJsonObject

    /** Picks an option of the stock tab: 0 全部, 1 有库存, 2 库存不足. */
    private fun stock(index: Int) {
        // The bar's first child is the tab row, whose first tab is stock; its second child is the
        // panel, whose ListView lists the options by index.
        val bar = screen.findViewById<ViewGroup>(R.id.conditionBar)
        Screens.tap((bar.getChildAt(0) as ViewGroup).getChildAt(0))
        ((bar.getChildAt(1) as ViewGroup).getChildAt(0) as ListView).performItemClick(null, index, index.toLong())
        backend.settle()
    }

    /**
     * Waits by count because earlier queries stay in the log, so count is the total expected so
     * far.
     */
    private fun awaitQuery(path: String, count: Int) = backend.await { Screens.requests(backend, path).size >= count }

    /** Checks the rows showing one of texts (a product code, or a task's order|customer). */
    private fun check(vararg texts: String) = Screens.rows(list()).filter { row -> Screens.texts(row).any { it in texts } }
            .forEach { it.findViewById<CheckBox>(R.id.checkBox).isChecked = true }

    private fun prepare(vararg codes: String): Fragment {
        check(*codes)
        Screens.tap(listFragment().view!!.findViewById(R.id.prepare))
        // The bill fragment is found by its tag, and its view and then its rows are awaited
        // because they arrive after the stock query.
        backend.await { screen.supportFragmentManager.findFragmentByTag("material_prepare")?.view != null }
        val bill = screen.supportFragmentManager.findFragmentByTag("material_prepare")!!
        backend.await { billRows(bill).isNotEmpty() }
        return bill
    }

    private fun billRows(bill: Fragment) = Screens.rows(bill.view!!.findViewById<RecyclerView>(R.id.rv))

    /** Each warehouse row: its name and, per product, code|name and chosen/need, then its batches. */
    private fun bill(bill: Fragment) = billRows(bill).map { row ->
        val products = (row as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) }.filter { it.tag is Int } }
        // Product views are the row's Int-tagged children, batch views are the product's
        // Int-tagged children, and other children are skipped. For example, ZC-01|轴承 6/9 B1:6/6
        // means 6 of the 9 needed are chosen here, all 6 of batch B1's 6.
        Screens.text(row, R.id.warehouseInfo) to products.map { p ->
            val batches = (p as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) }.filter { it.tag is Int } }
            Screens.text(p, R.id.productInfo) + " " + Screens.text(p, R.id.chooseCount) + Screens.text(p, R.id.totalNeed) + " " +
                    batches.joinToString(",") { Screens.text(it, R.id.batchNumber) + ":" + Screens.text(it, R.id.batchAllocAndTotal) }
        }
    }

    /**
     * The same Int-tagged product views across all warehouse rows, in row order; long presses and
     * edits act on these.
     */
    private fun productViews(bill: Fragment) = billRows(bill).flatMap { row ->
        (row as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) }.filter { it.tag is Int } }
    }

    /** One code read by the camera, then "scan again". */
    private fun decode(scan: SaleOutScanActivity, code: String) {
        // handleDecode receives the text as if the camera read it and must accept it; the restart
        // button then readies the next read.
        assertTrue(scan.handleDecode(code, "QR_CODE"))
        Screens.idle()
        scan.findViewById<View>(R.id.scan_hold_layout_startqr).performClick()
        Screens.idle()
    }

    @Test
    fun theListShowsProductsOrTasksAndTheStockFilterQueriesAgain() {
        open()
        // 有库存 keeps what the stock covers: CL-02 needs 3 and has 2
        assertEquals(listOf("ZC-01"), shown(R.id.productCode))
        assertEquals(listOf("2个订单"), shown(R.id.productInOrder))
        assertEquals("可用库存：20个", Screens.text(Screens.rows(list())[0], R.id.stockCount))
        // The first query already asks for inventoryType 1, the 有库存 option.
        assertEquals(1, filter("/api/inventory/sales-out/products")["inventoryType"].asInt)

        Screens.tap(listFragment().view!!.findViewById(R.id.taskView))
        backend.await { shown(R.id.orderIdAndName) == listOf("SO-002|北方重工") }

        // 库存不足 is published as its index, both lists are asked again, and SO-001 (short of CL-02) shows
        stock(2)
        // The tasks list was asked once when the task view opened, so a second request means the
        // filter change reached it too.
        awaitQuery("/api/inventory/sales-out/tasks", 2)
        assertEquals(2, filter("/api/inventory/sales-out/products")["inventoryType"].asInt)
        assertEquals(2, filter("/api/inventory/sales-out/tasks")["inventoryType"].asInt)
        assertEquals(listOf("SO-001|华东机械"), shown(R.id.orderIdAndName))
        val bar = screen.findViewById<ViewGroup>(R.id.conditionBar)

        // 确定 on a date tab closes its panel
        Screens.tap((bar.getChildAt(0) as ViewGroup).getChildAt(1))
        Screens.tap(bar.findViewById(R.id.confirmCondition))
        assertEquals(View.GONE, bar.getChildAt(1).visibility)
    }

    @Test
    fun theDeliveryDateFilterSentAsEpochSecondsKeepsWhatIsDueFromThatDay() {
        open()
        // stock(0) shows all products, so only the date condition can drop ZC-01.
        stock(0)
        val bar = screen.findViewById<ViewGroup>(R.id.conditionBar)
        Screens.tap((bar.getChildAt(0) as ViewGroup).getChildAt(1))
        Screens.tap(bar.findViewById(R.id.startTimeTv))
        // DatePickerDialog months start at 0, so 11 is the last month of the year. The chosen day
        // goes out as ten-digit epoch seconds, and only CL-02 is due from then on.
        Screens.tap((Screens.latestDialog() as android.app.DatePickerDialog).apply { updateDate(2026, 11, 25) }
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        Screens.tap(bar.findViewById(R.id.confirmCondition))
        backend.await { shown(R.id.productCode) == listOf("CL-02") }
        assertTrue(filter("/api/inventory/sales-out/products")["startDeliveryDate"].asString.matches(Regex("\\d{10}")))
    }

    @Test
    fun aReopenedDateTabShowsTheChosenDates() {
        open()
        val bar = screen.findViewById<ViewGroup>(R.id.conditionBar)
        val tab = (bar.getChildAt(0) as ViewGroup).getChildAt(2)
        Screens.tap(tab)
        // Start and end are picked in turn; the texts later read -12-01 and -12-20, which confirms
        // that month 11 is 0-based.
        for ((id, day) in listOf(R.id.startTimeTv to 1, R.id.endTimeTv to 20)) {
            Screens.tap(bar.findViewById(id))
            Screens.tap((Screens.latestDialog() as android.app.DatePickerDialog).apply { updateDate(2026, 11, day) }
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        }
        Screens.tap(bar.findViewById(R.id.confirmCondition))
        backend.settle()
        Screens.tap(tab)
        assertEquals(listOf("2026-12-01", "2026-12-20"), listOf(R.id.startTimeTv, R.id.endTimeTv).map { Screens.text(bar, it) })
        // ivAll stays hidden once a range is chosen.
        assertEquals(View.GONE, bar.findViewById<View>(R.id.ivAll).visibility)
    }

    @Test
    fun aScannedOrderNumberBecomesTheOnlyConditionAndAnUnknownOneIsRefused() {
        open()
        Screens.tap(listFragment().view!!.findViewById(R.id.taskView))
        // The scan result is delivered as if ZXingActivity had returned it for
        // REQUEST_CODE_SCAN_ORDER, with the order number as its content.
        shadowOf(screen).receiveResult(Intent(screen, com.jaltero.activity.ZXingActivity::class.java).also {
            screen.startActivityForResult(it, SalesOutNewActivity.REQUEST_CODE_SCAN_ORDER)
        }, Activity.RESULT_OK, Intent().putExtra("content", "SO-002"))
        backend.await { shown(R.id.orderIdAndName) == listOf("SO-002|北方重工") }
        // Order number SO-002 is resolved to order id O2, which the tasks filter sends as its only
        // order id.
        assertEquals("O2", filter("/api/inventory/sales-out/tasks")["orderIds"].asJsonArray[0].asString)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tagFlowLayout).visibility)

        val before = Screens.requests(backend, "/api/inventory/sales-out/tasks").size
        shadowOf(screen).receiveResult(Intent(screen, com.jaltero.activity.ZXingActivity::class.java).also {
            screen.startActivityForResult(it, SalesOutNewActivity.REQUEST_CODE_SCAN_ORDER)
        }, Activity.RESULT_OK, Intent().putExtra("content", "SO-404"))
        Screens.idle()
        assertEquals("无效订单号", Screens.lastToast())
        // An unknown number stops at the toast, and the tasks request count is unchanged.
        assertEquals(before, Screens.requests(backend, "/api/inventory/sales-out/tasks").size)
    }

    @Test
    fun aSearchedProductBecomesATagThatFiltersTheListAndIsKeptInTheHistory() {
        open()
        stock(0)
        screen.onOptionsItemSelected(RoboMenuItem(R.id.search))
        Screens.idle()
        val search = screen.supportFragmentManager.fragments.first { it is FilterSearchFragment }.view!!
        search.findViewById<EditText>(R.id.searchInput).setText("轴")
        Screens.tap(search.findViewById(R.id.searchButton))
        val results = search.findViewById<RecyclerView>(R.id.searchList)
        backend.await { Screens.rows(results).isNotEmpty() }
        assertEquals(listOf("轴承 | ZC-01"), Screens.rows(results).map { Screens.text(it, R.id.keyText) })
        // The history is stored as a JSON array of strings under key product in the
        // nc_search_history preferences, and it holds the query text rather than the chosen
        // result.
        assertEquals(listOf("轴"), screen.getSharedPreferences("nc_search_history", 0).getString("product", null)
                ?.let { com.google.gson.Gson().fromJson(it, Array<String>::class.java).toList() })

        Screens.tap(Screens.rows(results)[0])
        backend.await { shown(R.id.productCode) == listOf("ZC-01") }
        assertFalse(screen.supportFragmentManager.fragments.any { it is FilterSearchFragment })
        // The chosen result is sent by item id P1, while the tag shows the product name.
        assertEquals("P1", filter("/api/inventory/sales-out/products")["itemIds"].asJsonArray[0].asString)
        val tags = screen.findViewById<ViewGroup>(R.id.tagFlowLayout)
        assertEquals("轴承", (tags.getChildAt(0) as android.widget.TextView).text.toString())

        // tapping the tag drops the condition
        tags.getChildAt(0).performClick()
        // Both products come back because stock(0) left no stock condition in place.
        backend.await { shown(R.id.productCode) == listOf("ZC-01", "CL-02") }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tagFilterExpand).visibility)
    }

    @Test
    fun prepareChecksTheStockOfTheCheckedProducts() {
        open()
        stock(0)
        Screens.tap(listFragment().view!!.findViewById(R.id.prepare))
        // With nothing checked, the prepare button only shows a toast.
        backend.await { Screens.lastToast() == "未选中任何条目" }

        check("CL-02")
        Screens.tap(listFragment().view!!.findViewById(R.id.prepare))
        backend.await { Screens.lastToast() == "产品库存不足" }
        assertNull(screen.supportFragmentManager.findFragmentByTag("material_prepare"))
        // Exactly one stock query goes out, for P2, the item behind CL-02, and the short stock
        // keeps the bill from opening.
        assertEquals("P2", Screens.requests(backend, "/api/inventory/sales-out/stocks").single().params["itemId"])
    }

    @Test
    fun thePrepareBillTakesEachBatchInTurnAndConfirmedProductsGoOut() {
        open()
        val bill = prepare("ZC-01")
        // ZC-01 needs 9 over its two orders: 成品仓's batch B1 gives all 6 of its 6, and the 3 left
        // come from B2 in 二号仓 bin A-01, which holds 14.
        assertEquals(listOf("成品仓" to listOf("ZC-01|轴承 6/9 B1:6/6"), "二号仓|A-01" to listOf("ZC-01|轴承 3/9 B2:3/14")), bill(bill))
        val stockOut = bill.view!!.findViewById<View>(R.id.stockOut)
        // Stock-out stays disabled until every product view is confirmed.
        assertFalse(stockOut.isEnabled)

        // confirming every product by long press lets the stock go out
        productViews(bill).forEach { it.performLongClick(); Screens.idle() }
        assertTrue(stockOut.isEnabled)
        Screens.tap(stockOut)
        backend.await { bill.childFragmentManager.findFragmentByTag("stock_out_bill")?.view != null }

        val sent = Screens.body(backend, "/api/inventory/sales-out/stock-out")
        assertEquals(101, sent["batchIds"].asJsonArray[0].asInt)
        // the first order's 5 come from B1 (6), the second order's 4 from what is left of B1 and then B2
        val bills = sent["bills"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("SO-001", "SO-002"), bills.map { it["orderNumber"].asString })
        val batches = bills.map { b -> b["records"].asJsonArray[0].asJsonObject["stockBatches"].asJsonArray.joinToString(",") { w ->
            w.asJsonObject["warehouseName"].asString + ":" + w.asJsonObject["batchDetails"].asJsonArray.joinToString { d ->
                d.asJsonObject["batchNumber"].asString + "=" + d.asJsonObject["quantity"].asBigDecimal.toInt() } } }
        assertEquals(listOf("成品仓:B1=5", "成品仓:B1=1,二号仓:B2=3"), batches)

        // the bill the server keeps, by order, product, warehouse and batch
        val billList = bill.childFragmentManager.findFragmentByTag("stock_out_bill")!!.view!!.findViewById<RecyclerView>(R.id.rv)
        val rows = Screens.rows(billList)
        assertEquals(listOf("华东机械", "北方重工"), rows.map { Screens.text(it, R.id.customerName) })
        assertEquals("订单号：SO-002", Screens.text(rows[1], R.id.orderNumber))
        assertEquals("发货单号：FH-002", Screens.text(rows[1], R.id.deliveryBillNumber))
        val product = (rows[1] as ViewGroup).findViewWithTag<ViewGroup>(0)
        assertEquals("ZC-01|轴承", Screens.text(product, R.id.productCodeName))
        val warehouse = product.findViewWithTag<ViewGroup>(1)
        assertEquals("二号仓|A-01", Screens.text(warehouse, R.id.warehouseInfo))
        assertEquals("B2", Screens.text(warehouse.findViewWithTag<ViewGroup>(0), R.id.batchNumber))
    }

    @Test
    fun aCountTypedPastTheNeedShowsTheNeedAlsoBackFromThePrepareBill() {
        open()
        fun field() = Screens.find<EditText>(Screens.rows(list())[0].findViewById(R.id.numberView))!!
        field().setText("12")
        // 12 is capped to 9, ZC-01's need across both orders, and both the bill and the list after
        // going back keep 9.
        assertEquals("9", field().text.toString())
        assertEquals("ZC-01|轴承 6/9 B1:6/6", bill(prepare("ZC-01"))[0].second[0])
        screen.onBackPressed()
        Screens.idle()
        assertEquals("9", field().text.toString())
    }

    @Test
    fun aCountEnteredInTheTaskViewOutlivesSwitchingViews() {
        open()
        Screens.tap(listFragment().view!!.findViewById(R.id.taskView))
        backend.await { shown(R.id.orderIdAndName) == listOf("SO-002|北方重工") }
        fun field() = Screens.find<EditText>(Screens.rows(list())[0].findViewById(R.id.numberView))!!
        // 2 is below SO-002's need of 4, and the prepare bill takes only those 2 from B1.
        field().setText("2")
        Screens.tap(listFragment().view!!.findViewById(R.id.productView))
        Screens.tap(listFragment().view!!.findViewById(R.id.taskView))
        assertEquals("2", field().text.toString())
        assertEquals("ZC-01|轴承 2/2 B1:2/6", bill(prepare("SO-002|北方重工"))[0].second[0])
    }

    @Test
    fun aStockOutLowersTheShippedLinesTheStockAndTheHubBadge() {
        val host = Screens.login(backend, "free", "654321")
        // badge() opens the hub screen again each time and reads its sales-out count after the
        // queries settle.
        fun badge() = Screens.open(host, Intent(host, InventoryTaskNewActivity::class.java), InventoryTaskNewActivity::class.java)
                .also { backend.settle() }.findViewById<android.widget.TextView>(R.id.saleOutMsgNum).text.toString()
        assertEquals("2", badge())
        open()
        Screens.tap(listFragment().view!!.findViewById(R.id.taskView))
        backend.await { shown(R.id.orderIdAndName) == listOf("SO-002|北方重工") }
        val bill = prepare("SO-002|北方重工")
        productViews(bill).forEach { it.performLongClick(); Screens.idle() }
        Screens.tap(bill.view!!.findViewById(R.id.stockOut))
        backend.await { bill.childFragmentManager.findFragmentByTag("stock_out_bill")?.view != null }

        // SO-002's 4 轴承 went out of B1: its task is done, SO-001 alone still wants 轴承, and B1 has 2 left
        assertEquals("1", badge())
        open()
        assertEquals(listOf("1个订单"), shown(R.id.productInOrder))
        // Available stock drops from 20 to 16 by the 4 shipped.
        assertEquals("可用库存：16个", Screens.text(Screens.rows(list())[0], R.id.stockCount))
        // SO-001's 5 now take B1's last 2 and 3 from B2, so the chosen counts read 2/5 and 3/5.
        assertEquals(listOf("成品仓" to listOf("ZC-01|轴承 2/5 B1:2/2"), "二号仓|A-01" to listOf("ZC-01|轴承 3/5 B2:3/14")), bill(prepare("ZC-01")))
    }

    @Test
    fun anAllocationIsEditedUntilItMeetsTheNeed() {
        open()
        val bill = prepare("ZC-01")
        Screens.tap(productViews(bill)[0].findViewById(R.id.edit))
        val edit = bill.childFragmentManager.fragments.first { it is EditMaterialPrepareBillFragment }.view!!
        val rows = Screens.rows(edit.findViewById<RecyclerView>(R.id.rv))
        assertEquals(listOf("成品仓", "二号仓|A-01"), rows.map { Screens.text(it, R.id.warehouseInfo) })
        val done = edit.findViewById<android.widget.Button>(R.id.completeEdit)

        // Setting 成品仓 to 0 leaves B2's 3 against the need of 9, and the button stays disabled
        // until the allocated total equals 9.
        rows[0].findViewById<NCNumberView>(R.id.numberView).number = 0.0
        assertEquals("完成(3.0/9.0)", done.text.toString())
        assertFalse(done.isEnabled)
        rows[1].findViewById<NCNumberView>(R.id.numberView).number = 9.0
        assertEquals("完成(9.0/9.0)", done.text.toString())
        assertTrue(done.isEnabled)

        Screens.tap(done)
        backend.await { bill.childFragmentManager.fragments.none { it is EditMaterialPrepareBillFragment } }
        backend.await { bill(bill).size == 1 }
        // The warehouse left at 0 drops out of the bill, and B2 gives 9 of its 14.
        assertEquals(listOf("二号仓|A-01" to listOf("ZC-01|轴承 9/9 B2:9/14")), bill(bill))
    }

    @Test
    fun withScanConfirmationAProductIsConfirmedByScanningItsUnits() {
        open()
        // The setting is turned on after the list loads and before prepare; with it, the edit
        // button opens the scan screen.
        SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig(order_inventory_confirm = true))
        val bill = prepare("ZC-01")
        Screens.tap(productViews(bill)[0].findViewById(R.id.edit))
        val scan = Screens.openStarted(screen, SaleOutScanActivity::class.java)
        // The scan wants 6, B1's allocation in 成品仓, which belongs to the first product view.
        assertEquals("6", Screens.text(scan.findViewById(android.R.id.content), R.id.needCount))

        fun decode(code: String) = decode(scan, code)
        // Codes come as code|count or serial|type|code|count. A foreign code is refused and 7
        // exceeds the 6 needed. Then 4 is taken, SN1 adds 1 for 5 and its repeat is refused, SN2
        // brings the total to 6, and SN3 finds the need met.
        decode("XX-09|1")
        assertEquals("所扫描的产品不匹配", Screens.lastToast())
        decode("ZC-01|7")
        assertEquals("扫码数大于待发货数", Screens.lastToast())
        decode("ZC-01|4")
        decode("SN1|1|ZC-01|1")
        decode("SN1|1|ZC-01|1")
        assertEquals("当前产品已扫码", Screens.lastToast())
        decode("SN2|1|ZC-01|1")
        decode("SN3|1|ZC-01|1")
        assertEquals("扫描数量已达需求数", Screens.lastToast())
        assertEquals("6", Screens.text(scan.findViewById(android.R.id.content), R.id.scannedTotalCount))

        scan.onOptionsItemSelected(RoboMenuItem(com.jaltero.procedure.R.id.confirm))
        val (code, data) = Screens.result(scan)
        assertEquals(Activity.RESULT_OK, code)
        assertEquals("P1", data!!.getStringExtra(SaleOutScanActivity.DATA_PRODUCT_ID))
        assertEquals(1L, data.getLongExtra(SaleOutScanActivity.DATA_WAREHOUSE_ID, 0))
        Screens.returnResult(screen, scan)
        // the fragment asked for the scan, so the result reaches it and the product is marked
        backend.await { (productViews(bill)[0].background as? android.graphics.drawable.ColorDrawable)?.color ==
                screen.resources.getColor(R.color.mark_color) }
    }

    /** The scan screen of product ZC-01 in 成品仓, opened for 2 pieces. */
    private fun openScanOfTwo(): SaleOutScanActivity {
        val host = Screens.login(backend)
        val product = com.jaltero.modules.inventory.salesout.entities.Product("P1", "ZC-01", "轴承")
        return Screens.start(SaleOutScanActivity::class.java, SaleOutScanActivity.newIntent(host,
                com.jaltero.modules.inventory.salesout.entities.Warehouse(1, "成品仓"), product, 2.0))
    }

    @Test
    fun aShortScanAsksBeforeLeaving() {
        val scan = openScanOfTwo()
        // One of the two pieces is scanned, so confirming asks before leaving, and the positive
        // answer finishes without a result.
        decode(scan, "ZC-01|1")
        scan.onOptionsItemSelected(RoboMenuItem(com.jaltero.procedure.R.id.confirm))
        Screens.idle()
        val dialog = Screens.latestDialog() as android.support.v7.app.AlertDialog
        assertEquals(false, scan.isFinishing)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
        assertEquals(Activity.RESULT_CANCELED, Screens.result(scan).first)
    }

    @Test
    fun aSerialCodeWithAnUnreadableTypeIsRefusedAndScanningGoesOn() {
        val scan = openScanOfTwo()
        // The type field x is not a number, so the code is refused; the next good code still
        // counts, giving 1.
        decode(scan, "S1|x|ZC-01|1")
        assertEquals("二维码格式错误，无法识别", Screens.lastToast())
        decode(scan, "S2|1|ZC-01|1")
        assertEquals("1", Screens.text(scan.findViewById(android.R.id.content), R.id.scannedTotalCount))
    }
}
