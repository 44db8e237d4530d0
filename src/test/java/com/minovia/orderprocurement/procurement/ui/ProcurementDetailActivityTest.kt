/*
 * Checks the procurement order detail screen against the seeded backend. detail() opens an order
 * by id and number, waits until the payment records have been requested and rows are drawn, then
 * settles. texts() lays the whole list out and turns each row into its visible, non-empty texts
 * joined by '|', and the tests compare these with expected strings; row() finds a laid-out row by
 * its title. Each test uses a menu item or a row button, answers the dialog it raises, and checks
 * the request params, the reload and the result code. Whether SystemConfig grants authority 249
 * decides whether amounts show or read -1.
 */
package com.minovia.orderprocurement.procurement.ui

import android.app.Activity
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.latestDialog
import com.jaltero.Screens.open
import com.jaltero.Screens.requests
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.bean.SystemConfig
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.minovia.orderprocurement.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A procurement order opened as the list opens it (ProcurementDetailActivity.newIntent):
 * what it shows, its menu (revoke, receive, remark, void, delete) and the record rows' actions
 * (void or delete a receipt or return, attachments; an attachment opens in the file viewer).
 */
@RunWith(RobolectricTestRunner::class)
class ProcurementDetailActivityTest {
    /**
     * A new Backend is made for each test, because JUnit builds a new test-class instance per
     * test.
     */
    @get:Rule
    val backend = Backend()

    private val caller by lazy { Screens.login(backend) }

    /**
     * caller defaults to the lazily logged-in user. Passing another login opens the order as that
     * tenant, as in the masking tests.
     */
    private fun detail(id: Long, number: String, caller: Activity = this.caller): ProcurementDetailActivity {
        val screen = open(caller, ProcurementDetailActivity.newIntent(caller, id, number, false), ProcurementDetailActivity::class.java)
        // Both conditions must hold: the payment request has been logged, and at least one row has
        // text for the assertions to read.
        backend.await { requests(backend, "/api/finance/paymentRecords").isNotEmpty() && texts(screen).isNotEmpty() }
        backend.settle()
        return screen
    }

    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.rvDetail)

    /** Every text the rows show, row by row (the whole list laid out at once). */
    private fun texts(screen: Activity): List<String> = texts(Screens.rows(list(screen), 1080, 8000))

    /** The texts the rows laid out before show now. */
    private fun texts(rows: List<View>): List<String> = rows.map { row ->
        Screens.views(row).filterIsInstance<TextView>().filter { it.visibility == View.VISIBLE && it.text.isNotEmpty() }.joinToString("|") { it.text }
    }

    /**
     * Searches only the rows the default rows() lays out, and takes the first whose tvTitle
     * matches. Rows without a tvTitle yield null and never match.
     */
    private fun row(screen: Activity, title: String) =
            rows(list(screen)).first { it.findViewById<TextView>(R.id.tvTitle)?.text == title }

    private fun header(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Each call looks up the latest dialog again, so after one dialog closes a later call returns
     * the next one.
     */
    private fun dialog() = latestDialog() as AlertDialog


    @Test
    fun showsTheOrderWithItsRecords() {
        // a tenant without cost authority 249 (the other tenant's settings)
        val screen = detail(7002, "CG20261202002", Screens.login(backend, "free", "654321"))
        // The screen title is the number passed to newIntent.
        assertEquals("CG20261202002", screen.title)
        assertEquals("苏州五金", header(screen, R.id.tvCustomerName))
        assertEquals("已收货待完成", header(screen, R.id.tvTagAudit))
        assertEquals("月结30天", header(screen, R.id.tvPayCondition))
        assertEquals("王芳 13700000000\n江苏省苏州市工业园区星湖街88号", header(screen, R.id.tvAddressInfo))
        assertEquals("原料", rows(screen.findViewById<ViewGroup>(R.id.lvCustomerFields), R.id.tvFieldsValue).single().first)
        val shown = texts(screen)
        // Without authority 249, each amount slot reads -1, as the charge and payment rows show.
        assertTrue(shown.toString(), shown.containsAll(listOf(
                "产品（1）|数量：5", "轴套 B200|5个", "运费|-1", "备注", "尽快发货|管理员 2026-12-02 10:00:00",
                "收货记录", "SH20261205001|待入库|2026-12-05|废弃", "轴套 B200|2", "入库",
                "已作废收货", "SH20261204001|2026-12-04|删除", "作废原因：数量错误",
                "退货记录", "TH20261206001|待出库|2026-12-06|废弃", "出库",
                "付款记录")))
        assertTrue(shown.contains("苏州五金|2026-12-07|流水号：FK20261207001|已付款 部分核销|-1"))
        // Each load request names the order under its own key: procurementOrderId for the detail
        // and the receipts, pOrderId for the returns, and orderId for the payments.
        listOf("/api/procurement/procurementOrderDetail" to "procurementOrderId", "/api/receive/receiveRecord/v1" to "procurementOrderId",
                "/api/procurement/returnRecords" to "pOrderId", "/api/finance/paymentRecords" to "orderId").forEach { (path, key) ->
            assertEquals(path, "7002", requests(backend, path).single().params[key])
        }
        assertEquals("2", requests(backend, "/api/finance/paymentRecords").single().params["type"])
    }

    @Test
    fun showsAmountsOnlyToThoseAllowedToSeeCost() {
        caller // logging in loads the tenant's settings; cost authority 249 is granted after it
        SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig(authorities = listOf(249)))
        try {
            val shown = texts(detail(7002, "CG20261202002"))
            // lines 60 plus freight 8; nothing received is priced yet
            assertTrue(shown.toString(), shown.containsAll(listOf("运费|￥8.00", "5|￥68.00|￥0.00",
                    "苏州五金|2026-12-07|流水号：FK20261207001|已付款 部分核销|￥20.00",
                    "￥68.00|￥20.00|￥48.00|￥68.00|￥0.00")))
        } finally {
            // Restores the default config even if an assertion fails; this class has no @After
            // doing it.
            SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())
        }
    }

    @Test
    fun aForeignCurrencyOrderStaysMaskedWhenTheCurrenciesAnswerLate() {
        val free = Screens.login(backend, "free", "654321")
        // Switches the second stored order and the first payment record to currency 2, and adds a
        // second payment of 5.
        backend.server.collection("procurements")[1].asJsonObject.addProperty("currency", 2)
        backend.server.collection("paymentRecords")[0].asJsonObject.apply {
            addProperty("currency", 2)
            getAsJsonArray("payments").add(JsonParser().parse("""{"customerName": "苏州五金", "paymentDate": "2026-12-08", "paymentNumber": "FK20261208002",
                "writeOffsProgress": 0, "stateDesc": "已付款", "paymentMoney": 5}"""))
        }
        val screen = detail(7002, "CG20261202002", free)
        // the rows drawn again while the currencies are not known yet: each lookup answers after its row is masked
        com.jaltero.helper.CurrencyHelper::class.java.getDeclaredField("currencies").apply { isAccessible = true }.set(null, null)
        list(screen).adapter!!.notifyDataSetChanged()
        // The rows are laid out before settle, so each currency lookup answers only after its row
        // has been drawn. texts(rows) then reads those same views.
        val rows = Screens.rows(list(screen), 1080, 8000)
        backend.settle()
        val shown = texts(rows)
        assertTrue(shown.toString(), shown.containsAll(listOf("运费|-1|-1",
                "苏州五金|2026-12-08|流水号：FK20261208002|已付款 未核销|-1|-1", "-1|-1|-1|-1|-1|-1|-1|-1|-1|-1")))
        // Neither currency sign may appear: a late answer must not unmask an amount.
        assertTrue(shown.toString(), shown.none { it.contains("\$") || it.contains("￥") })
    }

    @Test
    fun onlyTheOverStockProductsDecideTheStockOrderButton() {
        // Replaces order 7001's products with one within stock and one flagged isOverStock that
        // has no usable stock.
        backend.server.collection("procurements")[0].asJsonObject.add("products", JsonParser().parse("""[
            {"productId": "301", "code": "A100", "name": "法兰盘", "unit": "件", "quantity": 10, "price": 5, "totalTaxPrice": 50, "usableStock": 5, "isOverStock": false},
            {"productId": "303", "code": "C300", "name": "垫圈", "unit": "个", "quantity": 7, "price": 1, "totalTaxPrice": 7, "usableStock": 0, "isOverStock": true}]"""))
        val screen = detail(7001, "CG20261201001")
        shadowOf(screen).clickMenuItem(R.id.menuAudit)
        backend.await { requests(backend, "/api/inventory/overStockMateriel/fetchSimpleInfo").isNotEmpty() }
        // Only the flagged product is listed, with its quantity and usable stock. The other is
        // left out even though its usable 5 is below its 10.
        assertEquals("库存准备不足，\n垫圈 采购：7，可用库存：0\n是否进行采购？", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).visibility)
    }

    @Test
    fun revokesTheLastPassedStepAndDropsTheDraft() {
        val screen = detail(7002, "CG20261202002")
        shadowOf(screen).clickMenuItem(R.id.menuRevoke)
        val dialog = dialog()
        // The dialog names the last passed step. Checking the destory option is what sets delDraft
        // in the request.
        assertEquals("是否撤销【采购审核】的操作？", dialog.findViewById<TextView>(R.id.textView41)!!.text.toString())
        dialog.findViewById<android.widget.RadioGroup>(R.id.selectGroup)!!.check(R.id.destory)
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { lastToast() == "撤销成功" }
        val body = Screens.body(backend, "/api/procurement/process/audit")
        // The body carries the order id, node 21 of that step, type 2, and delDraft true.
        assertEquals(7002, body["procurementOrderId"].asInt)
        assertEquals(21, body["procurementNodeId"].asInt)
        assertEquals(2, body["type"].asInt)
        assertTrue(body["delDraft"].asBoolean)
        // A second detail request shows the screen reloaded, and RESULT_OK is set for the caller.
        backend.await { requests(backend, "/api/procurement/procurementOrderDetail").size == 2 }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun receivesTheGoodsStillOpen() {
        val screen = detail(7002, "CG20261202002")
        shadowOf(screen).clickMenuItem(R.id.menuReceive)
        idle()
        // Receiving first reloads the receipt records (the second such request) to work out what
        // is still open.
        backend.await { requests(backend, "/api/receive/receiveRecord/v1").size == 2 }
        backend.settle()
        val dialog = dialog()
        val rows = dialog.findViewById<ViewGroup>(R.id.llReceiveRows)!!
        // The open quantity is 5 ordered minus 2 already received, so 3, and the input is
        // prefilled with it.
        assertEquals("轴套 B200  待收：3", (rows.getChildAt(0) as TextView).text.toString())
        assertEquals("3", (rows.getChildAt(1) as EditText).text.toString())
        dialog.findViewById<EditText>(R.id.etLogisticNo)!!.setText("SF1001")
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { lastToast() == "收货成功" }
        val sent = requests(backend, "/api/receive/receiveInventory").single().params
        assertEquals("7002", sent["procurementOrderId"])
        assertEquals("SF1001", sent["logisticsNumber"])
        // Each received line carries orderProductId, itemId and quantity.
        val line = JsonParser().parse(sent["receiveInventory"]).asJsonArray.single().asJsonObject
        assertEquals(81, line["orderProductId"].asInt)
        assertEquals("302", line["itemId"].asString)
        assertEquals(3, line["quantity"].asInt)
        // the detail reloads with the new receipt and its line
        backend.await { requests(backend, "/api/receive/receiveRecord/v1").size == 3 }
        backend.settle()
        // The new receipt number is SH, the current date as yyyyMMdd, then 001. Exactly one line
        // of 3 must be listed, so the new line is not shown twice.
        val number = "SH" + java.text.SimpleDateFormat("yyyyMMdd").format(java.util.Date()) + "001|待入库|"
        assertTrue(texts(screen).toString(), texts(screen).any { it.startsWith(number) } && texts(screen).count { it == "轴套 B200|3" } == 1)
    }

    @Test
    fun receivingNothingIsRefused() {
        val screen = detail(7002, "CG20261202002")
        shadowOf(screen).clickMenuItem(R.id.menuReceive)
        backend.await { requests(backend, "/api/receive/receiveRecord/v1").size == 2 }
        backend.settle()
        val rows = dialog().findViewById<ViewGroup>(R.id.llReceiveRows)!!
        (rows.getChildAt(1) as EditText).setText("0")
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals("请填写收货数量", lastToast())
        assertTrue(requests(backend, "/api/receive/receiveInventory").isEmpty())
    }

    @Test
    fun voidsAReceiptAndAReturn() {
        val screen = detail(7002, "CG20261202002")
        // On a pending receipt the row button voids it, asking for a reason first.
        tap(row(screen, "SH20261205001").findViewById<Button>(R.id.btnAction))
        Screens.find<EditText>(dialog().window!!.decorView)!!.setText("重复收货")
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { requests(backend, "/api/receive/receiveRecord/v1").size == 2 }
        // inventoryBatchId 9101 is the batch of the voided receipt.
        val sent = requests(backend, "/api/receive/abandonInventory").single().params
        assertEquals("7002", sent["procurementOrderId"])
        assertEquals("9101", sent["inventoryBatchId"])
        assertEquals("重复收货", sent["deleteReason"])
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        backend.settle()
        // A return is voided with a PUT on returnRecord, carrying its batchId and the reason.
        tap(row(screen, "TH20261206001").findViewById<Button>(R.id.btnAction))
        Screens.find<EditText>(dialog().window!!.decorView)!!.setText("供应商补发")
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { requests(backend, "/api/procurement/returnRecord").isNotEmpty() }
        val back = requests(backend, "/api/procurement/returnRecord").single()
        assertEquals("PUT", back.method)
        assertEquals("9201", back.params["batchId"])
        assertEquals("供应商补发", back.params["deleteReason"])

        // the voided receipt's 2 no longer count as received: 收货 offers the order's 5 again
        backend.settle()
        // Counting the loads before the menu click lets the wait detect the fresh reload.
        val loads = requests(backend, "/api/receive/receiveRecord/v1").size
        shadowOf(screen).clickMenuItem(R.id.menuReceive)
        backend.await { requests(backend, "/api/receive/receiveRecord/v1").size > loads }
        assertEquals("轴套 B200  待收：5", (dialog().findViewById<ViewGroup>(R.id.llReceiveRows)!!.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun deletesAVoidedReceipt() {
        val screen = detail(7002, "CG20261202002")
        // On an already voided receipt the same button deletes it, after a confirmation prompt.
        tap(row(screen, "SH20261204001").findViewById<Button>(R.id.btnAction))
        assertEquals("是否删除该收货记录？", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { requests(backend, "/api/receive/deleteInventory").isNotEmpty() }
        assertEquals("9102", requests(backend, "/api/receive/deleteInventory").single().params["inventoryBatchId"])
    }

    @Test
    fun deletesAVoidedReturn() {
        // Adds a voided return to order 7002's return records, so its row offers delete.
        backend.server.collection("procurementReturnRecords").map { it.asJsonObject }.first { it["pOrderId"].asLong == 7002L }.getAsJsonArray("abandonRecords")
                .add(JsonParser().parse("""{"batchId": 9622, "returnNumber": "TH-B622", "returnTime": "2026-12-08", "deleteReason": "重复退货", "records": [{"itemId": "302", "quantity": 1}]}"""))
        val screen = detail(7002, "CG20261202002")
        val action = Screens.rows(list(screen), 1080, 8000).first { it.findViewById<TextView>(R.id.tvTitle)?.text == "TH-B622" }.findViewById<Button>(R.id.btnAction)
        assertEquals("删除", action.text.toString())
        tap(action)
        assertEquals("是否删除该退货记录？", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { requests(backend, "/api/pOrder/deleteReturnRecord").isNotEmpty() }
        assertEquals("9622", requests(backend, "/api/pOrder/deleteReturnRecord").single().params["batchId"])
        // Once the delete request has been sent, no row starts with that return's number.
        assertTrue(texts(screen).none { it.startsWith("TH-B622") })
    }

    @Test
    fun aReturnOnAClosedOrderCannotBeVoided() {
        // Order 7004 is voided (see deletesAVoidedOrder), so even its unfinished return shows no
        // action button.
        backend.server.collection("procurementReturnRecords").add(JsonParser().parse("""{"pOrderId": 7004, "returnRecords": [{"batchId": 9401,
            "returnNumber": "TH-7004", "returnTime": "2026-12-08", "finished": false, "records": []}], "abandonRecords": [], "items": {}}"""))
        val screen = detail(7004, "CG20261204004")
        assertEquals(View.GONE, row(screen, "TH-7004").findViewById<Button>(R.id.btnAction).visibility)
    }

    @Test
    fun addsAnAttachment() {
        val screen = detail(7002, "CG20261202002")
        // A small file in app storage is returned as the content pick.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "invoice.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val add = rows(list(screen)).mapNotNull { it.findViewById<View>(R.id.tvAddAttachment) }.single()
        tap(add)
        // Tapping add starts ACTION_GET_CONTENT for a result, and receiveResult delivers the
        // file's URI back.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, android.content.Intent().setData(Uri.fromFile(file)))
        backend.await { requests(backend, "/api/procurement/updateProcurementOrderAttachFiles").isNotEmpty() }
        // The file is uploaded first. The order's attachment list is then updated with the name,
        // and with the upload key, prefixed report_, as its url.
        val uploaded = requests(backend, "/api/file/upload").single()
        assertEquals("invoice.png", uploaded.params["name"])
        val sent = requests(backend, "/api/procurement/updateProcurementOrderAttachFiles").single().params
        assertEquals("7002", sent["orderId"])
        val attached = JsonParser().parse(sent["attachFiles"]).asJsonArray.single().asJsonObject
        assertEquals("invoice.png", attached["name"].asString)
        assertTrue(attached["url"].asString.startsWith("report_"))
    }

    @Test
    fun anAddedAttachmentStaysListedWhenItsRowIsDrawnAgain() {
        val screen = detail(7002, "CG20261202002")
        val file = File(RuntimeEnvironment.getApplication().filesDir, "invoice.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        tap(rows(list(screen)).mapNotNull { it.findViewById<View>(R.id.tvAddAttachment) }.single())
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, android.content.Intent().setData(Uri.fromFile(file)))
        backend.await { requests(backend, "/api/procurement/updateProcurementOrderAttachFiles").isNotEmpty() }
        // Forcing a rebind shows the added file is kept in the adapter's data, not only in the
        // bound view.
        list(screen).adapter!!.notifyDataSetChanged()
        assertTrue(texts(screen).any { it.contains("invoice.png") })
    }

    @Test
    fun anAttachmentOpensInTheFileViewer() {
        val screen = detail(7001, "CG20261201001")
        tap(Screens.rows(list(screen), 1080, 8000).mapNotNull { Screens.find<TextView>(it) { t -> t.text == "采购合同.docx" } }.single())
        val viewer = Screens.openStarted(screen, com.minovia.nccomponents.uploader.FileViewActivity::class.java)
        // The viewer shows the name with the size from the seeded record, 892 bytes.
        assertEquals("采购合同.docx · (892 B)", Screens.text(viewer.window.decorView, R.id.tvFileName))
        assertEquals("http://127.0.0.1:8080/files/contract.docx", viewer.intent.getStringExtra("url"))
    }

    @Test
    fun addingAnAttachmentKeepsTheTypeOfTheStoredOnes() {
        val screen = detail(7001, "CG20261201001")
        val file = File(RuntimeEnvironment.getApplication().filesDir, "invoice.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        tap(Screens.rows(list(screen), 1080, 8000).mapNotNull { it.findViewById<View>(R.id.tvAddAttachment) }.single())
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, android.content.Intent().setData(Uri.fromFile(file)))
        backend.await { requests(backend, "/api/procurement/updateProcurementOrderAttachFiles").isNotEmpty() }
        // The update resends the stored attachments too, and the stored .docx keeps its MIME type.
        val sent = JsonParser().parse(requests(backend, "/api/procurement/updateProcurementOrderAttachFiles").single().params["attachFiles"]).asJsonArray
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                sent.map { it.asJsonObject }.single { it["name"].asString == "采购合同.docx" }["type"].asString)
    }

    @Test
    fun aStoredAttachmentDownloadsFromTheServer() {
        // stored as the app stores an attachment: its upload key as its url
        backend.server.collection("procurements").map { it.asJsonObject }.first { it["procurementOrderId"].asLong == 7002L }
                .add("attachFiles", JsonParser().parse("""[{"name": "说明书.pdf", "size": 1024, "url": "manual.pdf"}]"""))
        val screen = detail(7002, "CG20261202002")
        tap(Screens.rows(list(screen), 1080, 8000).mapNotNull { Screens.find<TextView>(it) { t -> t.text == "说明书.pdf" } }.single())
        val viewer = Screens.openStarted(screen, com.minovia.nccomponents.uploader.FileViewActivity::class.java)
        tap(viewer.findViewById(R.id.btnAction))
        backend.await { lastToast() == "下载完成" }
        // The download asks for the stored key under /files exactly once.
        assertEquals(1, backend.server.requests().count { it.path == "/files/manual.pdf" })
    }

    @Test
    fun addsARemark() {
        val screen = detail(7002, "CG20261202002")
        // The remark menu opens a text dialog; confirming sends the order id and the comment.
        shadowOf(screen).clickMenuItem(R.id.menuComment)
        Screens.find<EditText>(dialog().window!!.decorView)!!.setText("周五前到货")
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { lastToast() == "备注成功" }
        val sent = requests(backend, "/api/procurement/updateProcurementOrderComment").single().params
        assertEquals("7002", sent["procurementOrderId"])
        assertEquals("周五前到货", sent["comment"])
    }

    @Test
    fun voidsTheOrder() {
        val screen = detail(7001, "CG20261201001")
        // 7001 is still awaiting approval, so it can be voided; after the reload its tag shows the
        // voided state.
        assertEquals("待部门经理审核", header(screen, R.id.tvTagAudit))
        shadowOf(screen).clickMenuItem(R.id.menuAbandon)
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { lastToast() == "已作废" }
        assertEquals("7001", requests(backend, "/api/procurement/procurementOrderAbandon").single().params["procurementOrderId"])
        backend.await { header(screen, R.id.tvTagAudit) == "已废弃" }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun deletesAVoidedOrder() {
        // 7004 is already voided, so its menu offers delete. Deleting finishes the screen with
        // RESULT_OK.
        val screen = detail(7004, "CG20261204004")
        assertEquals("已废弃", header(screen, R.id.tvTagAudit))
        shadowOf(screen).clickMenuItem(R.id.menuDelete)
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        backend.await { screen.isFinishing }
        assertEquals("已删除", lastToast())
        assertEquals("7004", requests(backend, "/api/procurement/procurementOrderDelete").single().params["procurementOrderId"])
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun aFailedLoadIsTold() {
        // Id 9999 is not seeded, so the load fails with a not-found toast. With a null number the
        // title stays the generic detail title.
        val screen = open(caller, ProcurementDetailActivity.newIntent(caller, 9999, null, false), ProcurementDetailActivity::class.java)
        backend.await { lastToast() == "记录不存在" }
        assertEquals("采购单详情", screen.title)
    }
}
