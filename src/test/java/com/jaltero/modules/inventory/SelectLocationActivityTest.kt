package com.jaltero.modules.inventory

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
 * INV-37: the older warehouse picker (no caller left): the warehouses are listed, a tap does
 * nothing; its "new" button hands a typed batch name back with the caller's key.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class SelectLocationActivityTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun listsTheWarehousesAndHandsATypedBatchBack() {
        val host = StockScreens.login(backend)
        SystemConfigHelper.update(host, SystemConfig(customerized_batch_number = true))
        val screen = StockScreens.start(SelectLocationActivity::class.java,
                Intent(host, SelectLocationActivity::class.java).putExtra("key", "line-7"))
        val list = StockScreens.firstList(screen.findViewById(R.id.refreshRecyclerView))!!
        backend.await { StockScreens.rows(list, R.id.tvWarehouseName).size == 4 }

        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(listOf("成品仓", "原料仓", "质检仓", "货位仓"), StockScreens.titles(list, R.id.tvWarehouseName))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading_view).visibility)
        StockScreens.tap(list, R.id.tvWarehouseName, "原料仓")
        assertFalse(screen.isFinishing)

        screen.onOptionsItemSelected(toolbar.menu.findItem(R.id.new_order))
        StockScreens.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(com.jaltero.ncui.R.id.edit_text)!!.setText("卷-001")
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        backend.await { ok.isEnabled }
        ok.performClick()
        StockScreens.idle()

        val (code, data) = StockScreens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        val batch = data!!.getParcelableExtra<StockBatchItem>("selectItem")!!
        assertEquals("卷-001", batch.number)
        assertEquals(1, batch.type)
        assertEquals("line-7", data.getStringExtra("key"))
    }
}
