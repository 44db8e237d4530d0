package com.jaltero.activity.order

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.CheckBox
import com.google.gson.JsonParser
import com.jaltero.Backend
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
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date

/**
 * ORD-31: shipping from the order detail opens the logistics screen with a new delivery number of the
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
