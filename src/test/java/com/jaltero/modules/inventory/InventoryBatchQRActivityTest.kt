/*
 * Opens InventoryBatchQRActivity the way the task screens do, with one task and its lines
 * serialized by Gson. Codes are fed in through handleDecode, and the bill is submitted through the
 * toolbar action and its dialog. The open helper must run first, since it sets the screen and list
 * fields the other helpers use. scan, scanned and submit then drive and read that screen. Each
 * test ends by reading the JSON body posted to the endpoint of the task type and the activity
 * result.
 */
package com.jaltero.modules.inventory

import com.jaltero.Screens
import android.app.Activity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.Backend
import com.jaltero.bean.Item
import com.jaltero.bean.Warehouse
import com.jaltero.bean.WarehouseLocation
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.StockTaskListItemBean
import com.jaltero.modules.inventory.entities.TaskChildBean
import com.jaltero.modules.inventory.entities.UnitBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/**
 * Scanning the goods of a stock task to confirm them, then submitting the bill. Started by
 * the purchase (type 4), production (type 2) and sales (type 1) task screens with their task as
 * JSON; "code|qty" and "label|1|code|qty" codes are read; RESULT_OK tells the task screen to reload.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class InventoryBatchQRActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Set only by open; a helper or test touching these fields before open fails on the
     * uninitialized lateinit.
     */
    private lateinit var screen: InventoryBatchQRActivity
    private lateinit var list: RecyclerView

    /**
     * Builds a line wanting qualified pieces into warehouse 1, setting the record quantity and
     * qualifiedQuantity to the same number, with no unit by default.
     */
    private fun child(id: Long, itemId: String, code: String, name: String, qualified: Int, unit: UnitBean? = null) =
            TaskChildBean(soreData = Record(id, Item(itemId, name, code, "个"), BigDecimal(qualified), unit, 0),
                    qualifiedQuantity = BigDecimal(qualified), qualifiedWarehouse = Warehouse(1, "成品仓"))

    /** As the task screens build it: the task (one the stand-in holds, of the type's list) as JSON (and its units) in InventoryBatchQRActivity.newIntent. */
    private fun open(type: Int, vararg children: TaskChildBean<Record>, units: Map<String, UnitMapBean>? = null) {
        // The batch id follows the type: 4 gives 501, 2 gives 1301 and 1 gives 951, and any other
        // type gives null.
        val task = CustomTaskBean<Record>(StockTaskListItemBean(batchId = mapOf(4 to 501L, 2 to 1301L, 1 to 951L)[type], type = 0), children.toMutableList())
        // The TypeToken carries the full generic list type for Gson; units go separately, and Gson
        // writes a null map as "null".
        val json = Gson().toJson(mutableListOf(task), object : TypeToken<MutableList<CustomTaskBean<Record>>>() {}.type)
        val host = Screens.login(backend)
        screen = Screens.start(InventoryBatchQRActivity::class.java,
                InventoryBatchQRActivity.newIntent(host, json, Gson().toJson(units), type))
        list = Screens.firstList(screen.findViewById(R.id.main_view_layout))!!
    }

    /** One code read by the camera, then the user taps "scan again". */
    private fun scan(code: String) {
        // handleDecode must accept the code, and idle lets posted work finish before the
        // scan-again tap.
        assertTrue(screen.handleDecode(code, "QR_CODE"))
        Screens.idle()
        screen.findViewById<View>(R.id.scan_hold_layout_startqr).performClick()
        Screens.idle()
    }

    /**
     * Pairs each line's code with its scanned-quantity text, in row order.
     */
    private fun scanned() = Screens.rows(list, R.id.item_code).map { it.first to Screens.text(it.second, R.id.item_scanned) }

    /** Stock in / out from the toolbar, a comment, and the bill's confirm. */
    private fun submit(comment: String) {
        // RoboMenuItem only carries the stock_action id, which is what onOptionsItemSelected is
        // given.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.stock_action))
        Screens.idle()
        val bill = ShadowDialog.getLatestDialog()
        bill.findViewById<EditText>(R.id.etBillComment).setText(comment)
        bill.findViewById<TextView>(R.id.tvBillSure).performClick()
        Screens.idle()
    }

    @Test
    fun purchaseStockInSubmitsTheScannedLinesWithTheirCodes() {
        open(4, child(1, "P100", "LS-M8", "六角螺栓", 10), child(2, "P101", "PD-8", "平垫圈", 5))
        assertEquals("采购入库", screen.supportActionBar!!.title)

        // A plain "code|qty" code adds 4 and a labelled one adds 6, giving 10. The untouched line
        // shows "0.0".
        scan("LS-M8|4")
        scan("Q10|1|LS-M8|6")
        assertEquals(listOf("LS-M8" to "10", "PD-8" to "0.0"), scanned())

        screen.onOptionsItemSelected(RoboMenuItem(R.id.stock_action))
        Screens.idle()
        val bill = ShadowDialog.getLatestDialog()
        assertEquals("采购入库清单", bill.findViewById<TextView>(R.id.stock_task_bill_dialog_title).text.toString())
        // only the scanned line is on the bill
        assertEquals("·1种产品", bill.findViewById<TextView>(R.id.productionTypeCount).text.toString())
        bill.findViewById<EditText>(R.id.etBillComment).setText("急件")
        bill.findViewById<TextView>(R.id.tvBillSure).performClick()
        backend.await { screen.isFinishing }

        // batchId 501 comes from the type-4 mapping and quantity 10 from 4 + 6. Only Q10 is in
        // qrCodes, since the plain code carries no label.
        val sent = Screens.body(backend, "/api/inventory/purchase-in")
        assertEquals(501, sent["batchId"].asInt)
        assertEquals("急件", sent["comments"].asString)
        val record = sent["records"].asJsonArray.single().asJsonObject
        assertEquals("P100", record["item"].asString)
        assertEquals(10.0, record["quantity"].asDouble, 0.0)
        assertEquals(1, record["warehouse"].asInt)
        assertEquals("[\"Q10\"]", record["qrCodes"].toString())
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
        assertEquals("入库成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun purchaseStockInBooksTheScannedLineIntoItsPickedBin() {
        open(4, child(1, "P100", "LS-M8", "六角螺栓", 10).apply {
            qualifiedWarehouse = Warehouse(4, "货位仓", selectedWarehouseLocation = WarehouseLocation(41, "A-01-01"))
        })
        scan("LS-M8|3")
        submit("")
        backend.await { screen.isFinishing }
        val record = Screens.body(backend, "/api/inventory/purchase-in")["records"].asJsonArray.single().asJsonObject
        // toString of each JSON value must give "4" and "41", so both the warehouse and the picked
        // location id are sent.
        assertEquals(listOf("4", "41"), listOf(record["warehouse"], record["locationId"]).map { it?.toString() })
    }

    @Test
    fun tooManyARepeatedLabelAndAnUnknownProductAreRefused() {
        open(4, child(1, "P100", "LS-M8", "六角螺栓", 10))
        // Q1 scans 8 of 10, and Q2 with 3 would make 11, so it is refused as full.
        scan("Q1|1|LS-M8|8")
        scan("Q2|1|LS-M8|3")
        assertEquals("扫码数量已满", ShadowToast.getTextOfLatestToast())
        // The same label again is refused as already scanned, even though 1 more would fit.
        scan("Q1|1|LS-M8|1")
        assertEquals("当前产品已扫码", ShadowToast.getTextOfLatestToast())
        // A code for a product not on the task gets a dialog, and the scanned count stays at 8.
        scan("XX-9|1")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("不包含此商品", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(listOf("LS-M8" to "8"), scanned())
    }

    @Test
    fun salesStockOutCountsScansInTheLinesUnit() {
        // the line is sold by the box of 12: scanning 24 pieces is 2 boxes
        val box = UnitBean("箱", BigDecimal.ONE, BigDecimal(12))
        open(1, child(5, "P100", "LS-M8", "六角螺栓", 3, box))
        assertEquals("销售出库", screen.supportActionBar!!.title)

        scan("LS-M8|24")
        val row = Screens.rows(list, R.id.item_code).single().second
        assertEquals("2", Screens.text(row, R.id.item_scanned))
        assertEquals("箱", Screens.text(row, R.id.unit2))
        assertEquals("24个", Screens.text(row, R.id.multi_unit1))
        // 24 more pieces would make 4 boxes of the 3 wanted
        scan("LS-M8|24")
        assertEquals("扫码数量已满", ShadowToast.getTextOfLatestToast())

        submit("")
        backend.await { screen.isFinishing }
        // The quantity is sent in the line's unit, 2 boxes, and id is the line's record id, 5.
        val record = Screens.body(backend, "/api/inventory/sales-out")["records"].asJsonArray.single().asJsonObject
        assertEquals(2.0, record["quantity"].asDouble, 0.0)
        assertEquals(5, record["id"].asInt)
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
        assertEquals("出库成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun productionStockInSubmitsEveryLineWithItsScannedQuantity() {
        // For type 2 the batch id is 1301, and the labelled scan of 4 sends quantity 4 with
        // qrCodes ["P1"].
        open(2, child(7, "P300", "ZJ-01", "支架", 10))
        assertEquals("生产入库", screen.supportActionBar!!.title)
        scan("P1|1|ZJ-01|4")

        submit("")
        backend.await { screen.isFinishing }
        val sent = Screens.body(backend, "/api/inventory/production-in")
        assertEquals(1301, sent["batchId"].asInt)
        val record = sent["records"].asJsonArray.single().asJsonObject
        assertEquals(4.0, record["quantity"].asDouble, 0.0)
        assertEquals("[\"P1\"]", record["qrCodes"].toString())
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun aRefusedSubmitKeepsTheScreenWithTheServersMessage() {
        open(4, child(1, "P100", "LS-M8", "六角螺栓", 10))
        scan("LS-M8|2")
        // With the server stopped, the submit gets a network error toast and the screen does not
        // finish.
        backend.server.stop()
        submit("")
        backend.await { ShadowToast.getTextOfLatestToast() == "网络连接错误，请检查网络" }
        assertEquals(false, screen.isFinishing)
    }
}
