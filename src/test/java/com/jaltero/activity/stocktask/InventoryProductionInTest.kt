/*
 * Robolectric tests that drive InventoryProductionIn against the Backend rule. open logs in,
 * starts the screen for warehouse 5 and waits for its two waiting products. scan feeds one decoded
 * string through handleDecode and then taps the scan-again button. scanned reads back the scanned
 * count of the row with a given product code. The first test adds up two labels and commits them,
 * checking the request, the result and the toast. The second test checks that each refused label
 * leaves the count unchanged.
 */
package com.jaltero.activity.stocktask

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The older production stock-in: scan "code|qty" or "label|1|code|qty" labels against the
 * products waiting, then commit them into the warehouse the Intent names (no caller left).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class InventoryProductionInTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh Backend with no
     * requests recorded yet.
     */
    @get:Rule
    val backend = Backend()

    private lateinit var screen: InventoryProductionIn
    private lateinit var list: RecyclerView

    /**
     * Every test calls this before scanning, because rows exist only once the backend has
     * answered.
     */
    private fun open() {
        val host = Screens.login(backend)
        val intent = Intent(host, InventoryProductionIn::class.java).putExtra("warehouseId", 5L)
        screen = Screens.start(InventoryProductionIn::class.java, intent)
        list = Screens.firstList(screen.findViewById(R.id.main_view_layout))!!
        // Both waiting products must be bound before rows are read by index.
        backend.await { Screens.rows(list, R.id.item_title).size == 2 }
    }

    /** One code read by the camera, then the user taps "scan again". */
    private fun scan(code: String) {
        // Refused labels still return true here; a refusal shows only as a toast.
        assertTrue(screen.handleDecode(code, "QR_CODE"))
        Screens.idle()
        // Each later scan therefore starts from the same screen state as the first.
        screen.findViewById<android.view.View>(R.id.scan_hold_layout_startqr).performClick()
        Screens.idle()
    }

    /**
     * first throws if no row shows this code, so it is only called for listed products.
     */
    private fun scanned(code: String) = Screens.rows(list, R.id.item_title).map { it.second }
            .first { Screens.text(it, R.id.item_code) == code }.let { Screens.text(it, R.id.scaned_num) }

    @Test
    fun scannedQuantitiesAreCommittedIntoTheWarehouse() {
        open()
        assertEquals("生产入库", screen.supportActionBar!!.title)
        val rows = Screens.rows(list, R.id.item_title).map { it.second }
        assertEquals("[五金]", Screens.text(rows[0], R.id.item_category))
        assertEquals("50", Screens.text(rows[0], R.id.stock_in_num))
        // the production unit replaces the product's unit, with its quantity
        assertEquals("箱", Screens.text(rows[1], R.id.unit1))
        assertEquals("1", Screens.text(rows[1], R.id.stock_in_num))

        // A plain code|qty label adds 20 and the four-part label adds 5, so the row reaches 25.
        scan("LS-M8|20")
        scan("Q1|1|LS-M8|5")
        assertEquals("25", scanned("LS-M8"))

        // Commit only asks for confirmation; nothing is sent until the positive button is pressed.
        screen.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.commit))
        Screens.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        backend.await { screen.isFinishing }

        val request = Screens.requests(backend, "/api/inventory/production/confirm").single()
        assertEquals("5", request.params["id"])
        // The row's code LS-M8 is sent as item P100, with the 25 as a decimal.
        assertEquals("[{\"item_id\":\"P100\",\"quantity\":25.0}]", request.params["code"])
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
        assertEquals("入库成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun overTheQuantityARepeatedLabelAndAnUnknownProductAreRefused() {
        open()
        // 40 then 20 would make 60, more than the 50 waiting, so the second label is refused.
        scan("Q1|1|LS-M8|40")
        scan("Q2|1|LS-M8|20")
        assertEquals("本次入库数不得大于待入库数", ShadowToast.getTextOfLatestToast())
        assertEquals("40", scanned("LS-M8"))

        // Label Q1 was already used, so even a quantity of 1 is refused.
        scan("Q1|1|LS-M8|1")
        assertEquals("当前产品已扫码", ShadowToast.getTextOfLatestToast())
        scan("XX-9|3")
        assertEquals("当前列表不包含此产品", ShadowToast.getTextOfLatestToast())
        assertEquals("40", scanned("LS-M8"))
    }
}
