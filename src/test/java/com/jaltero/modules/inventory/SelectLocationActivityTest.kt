/*
 * Starts SelectLocationActivity with a caller key and checks the warehouse list it loads and the
 * batch its new button hands back. The test waits for four warehouse rows, then shows that tapping
 * one leaves the screen open. With customerized_batch_number on, the toolbar's new_order item
 * opens a text dialog. Its result is a StockBatchItem of type 1 carrying the typed number, with
 * the key extra echoed so the caller can match it to its line.
 */
package com.jaltero.modules.inventory

import com.jaltero.Screens
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import com.jaltero.Backend
import com.jaltero.bean.StockBatchItem
import com.jaltero.bean.SystemConfig
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The older warehouse picker (no caller left): the warehouses are listed, a tap does
 * nothing; its "new" button hands a typed batch name back with the caller's key.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class SelectLocationActivityTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun listsTheWarehousesAndHandsATypedBatchBack() {
        val host = Screens.login(backend)
        SystemConfigHelper.update(host, SystemConfig(customerized_batch_number = true))
        val screen = Screens.start(SelectLocationActivity::class.java,
                Intent(host, SelectLocationActivity::class.java).putExtra("key", "line-7"))
        val list = Screens.firstList(screen.findViewById(R.id.refreshRecyclerView))!!
        // Waits on the rows rather than the loading view, because four rows prove the load
        // finished.
        backend.await { Screens.rows(list, R.id.tvWarehouseName).size == 4 }

        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("选择仓库", toolbar.title)
        assertEquals(listOf("成品仓", "原料仓", "质检仓", "货位仓"), Screens.titles(list, R.id.tvWarehouseName))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading_view).visibility)
        Screens.tap(list, R.id.tvWarehouseName, "原料仓")
        // The tap neither sets a result nor closes the screen.
        assertFalse(screen.isFinishing)

        screen.onOptionsItemSelected(toolbar.menu.findItem(R.id.new_order))
        Screens.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(com.jaltero.ncui.R.id.edit_text)!!.setText("卷-001")
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // The OK button is enabled only after text is entered, so the test polls for that before
        // clicking.
        backend.await { ok.isEnabled }
        ok.performClick()
        Screens.idle()

        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        val batch = data!!.getParcelableExtra<StockBatchItem>("selectItem")!!
        assertEquals("卷-001", batch.number)
        assertEquals(1, batch.type)
        assertEquals("line-7", data.getStringExtra("key"))
    }
}
