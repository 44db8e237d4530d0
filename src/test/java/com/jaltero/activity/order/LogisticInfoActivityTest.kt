package com.jaltero.activity.order

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.activity.stocktask.SelectGroupStockOutActivity
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.idleFor
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.tap
import com.jaltero.Screens.text
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Shipping from the order detail opens the logistics screen with a new delivery number of the
 * day and each line in the tenant's default warehouse, with its batch where the tenant keeps batches.
 */
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class LogisticInfoActivityTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun eachDeliveryGetsTheNextNumberOfTheDayAndTheDefaultWarehouse() {
        // a second line to ship, of the same delivery date
        backend.server.collection("deliveryRecords")[0].asJsonObject.getAsJsonArray("toInventory")
                .run { add(this[0].asJsonObject.deepCopy().apply { addProperty("orderProductId", 2) }) }
        val detail = Screens.orderDetail(backend, Screens.login(backend), 7001)
        backend.settle()
        val root = detail.window.decorView
        Screens.views(root).filter { it.id == R.id.check_box }.forEach { (it as CheckBox).isChecked = true }
        idle()
        val day = SimpleDateFormat("yyyyMMdd").format(Date())
        for (n in listOf("001", "002")) {
            tap(root.findViewById(R.id.btn_delivery))
            val ship = openStarted(detail, LogisticInfoActivity::class.java)
            val lines = ship.findViewById<ViewGroup>(R.id.products_container)
            backend.await { lines.childCount == 2 }
            assertEquals("WL$day$n", text(ship.window.decorView, R.id.delivery_no_edit))
            assertEquals("成品仓", text(lines.getChildAt(0), R.id.warehouse_text))
            // the lines one under the other, each the form's width
            assertEquals(listOf(lines.width, lines.width), listOf(lines.getChildAt(0).width, lines.getChildAt(1).width))
            // the admin's tenant keeps batches: each line offers its batch, first in first out by default
            assertEquals("默认先进先出", text(lines.getChildAt(0), R.id.batch_text))
            idleFor(600)
        }
    }

    /** Order 7001's shipment form, with the batch picker of its one line open. */
    private fun openBatchPicker(): Pair<LogisticInfoActivity, SelectGroupStockOutActivity> {
        val detail = Screens.orderDetail(backend, Screens.login(backend), 7001)
        backend.settle()
        tap(detail.findViewById(R.id.btn_delivery))
        val ship = openStarted(detail, LogisticInfoActivity::class.java)
        val line = ship.findViewById<ViewGroup>(R.id.products_container).also { lines -> backend.await { lines.childCount == 1 } }.getChildAt(0)
        tap(line.findViewById(R.id.item_batch))
        return ship to openStarted(ship, SelectGroupStockOutActivity::class.java)
    }

    @Test
    fun theBatchPickerAllotsTheLinesQuantity() {
        // three batches of the line's sheet in 成品仓
        for ((n, stock) in listOf(1 to 5, 2 to 3, 3 to 12)) backend.server.collection("stockBatchItems").add(JsonParser().parse(
                """{"id": ${30 + n}, "number": "FX-$n", "itemId": "I-100", "rootItemId": "I-100", "warehouseId": 1, "qualified": $stock, "quantity": $stock, "untilExpire": 90, "expirationType": 0}"""))
        val picker = openBatchPicker().second
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        backend.await { Screens.rows(list, R.id.item_title).size == 3 }
        // the line's 6: 5 from the oldest batch, 1 from the next
        assertEquals(listOf("FX-1:5(5)", "FX-2:3(1)", "FX-3:12(0)"), Screens.rows(list, R.id.item_title).map { (number, row) -> "$number:${text(row, R.id.item_qualified)}" })
        assertEquals("6.0/6.0", text(picker.window.decorView, R.id.total_qualified_txt))
    }

    @Test
    fun aBatchPickedForAVariantIsShipped() {
        // the line is I-101, a variant of the sheet I-100, whose batches are kept under I-100
        backend.server.collection("deliveryRecords")[0].asJsonObject.run {
            getAsJsonObject("products").run { add("I-101", this["I-100"].deepCopy().apply { asJsonObject.addProperty("itemId", "I-101") }) }
            getAsJsonArray("toInventory")[0].asJsonObject.addProperty("itemId", "I-101")
        }
        backend.server.collection("stockBatchItems").add(JsonParser().parse(
                """{"id": 31, "number": "FX-1", "itemId": "I-101", "rootItemId": "I-100", "warehouseId": 1, "qualified": 8, "quantity": 8, "untilExpire": 90, "expirationType": 0}"""))
        val (ship, picker) = openBatchPicker()
        backend.await { Screens.rows(picker.findViewById<RecyclerView>(R.id.recyclerView), R.id.item_title).size == 1 }
        shadowOf(picker).clickMenuItem(R.id.confirm)
        Screens.returnResult(ship, picker)
        ship.findViewById<EditText>(R.id.logistic_no_edit).setText("SF7001")
        tap(ship.findViewById(R.id.logistic_company_text))
        val companies = Screens.latestDialog().findViewById<RecyclerView>(R.id.recycler_view)
        backend.await { Screens.titles(companies, com.jaltero.procedure.R.id.item_title).size == 3 }
        Screens.tap(companies, com.jaltero.procedure.R.id.item_title, "顺丰速运")
        shadowOf(ship).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        backend.await { ship.isFinishing }
        val sent = JsonParser().parse(Screens.requests(backend, "/api/inventory/out/v1").single().params["batchNo"]).asJsonArray.single().asJsonObject
        assertEquals("I-101" to listOf(31L), sent["itemId"].asString to sent["stockBatchIds"]?.asJsonArray?.map { it.asLong })
    }

    @Test
    fun aPickedWarehouseShowsItsBins() {
        // the form offers only warehouses not run by bins; 原料仓 has two bins of its own
        backend.server.collection("warehouses")[1].asJsonObject.add("warehouseLocations",
                JsonParser().parse("""[{"id": 21, "name": "Y-01"}, {"id": 22, "name": "Y-02"}]"""))
        val detail = Screens.orderDetail(backend, Screens.login(backend), 7001)
        backend.settle()
        tap(detail.findViewById(R.id.btn_delivery))
        val ship = openStarted(detail, LogisticInfoActivity::class.java)
        val line = ship.findViewById<ViewGroup>(R.id.products_container).also { lines -> backend.await { lines.childCount == 1 } }.getChildAt(0)
        val bins = line.findViewById<ViewGroup>(R.id.flow_layout)
        for ((warehouse, shown) in listOf("原料仓" to listOf("Y-01", "Y-02"), "成品仓" to emptyList())) {
            tap(line.findViewById(R.id.warehouse_layout))
            Screens.tap(Screens.latestDialog().findViewById<RecyclerView>(R.id.recycler_list), R.id.item_title, warehouse)
            backend.settle()
            assertEquals(warehouse, text(line, R.id.warehouse_text))
            // 成品仓 has none: the line shows no bins
            assertEquals(shown, if (bins.isShown) Screens.texts(bins) else emptyList<String>())
        }
    }
}
