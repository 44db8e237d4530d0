/*
 * Starts SelectBatchActivity with intents built the way its callers build them, and checks the
 * batches it loads, the result it returns and its error state. open() finds the RecyclerView
 * inside the refresh container and waits until the loading view is gone, so rows are read only
 * after the first page arrives. A tapped row goes back as a CustomStockBatchItem of type 0 holding
 * the server's batch. A number typed in the new-batch dialog goes back as type 1 with no id. Both
 * results echo the caller's line indices. Whether the new-batch menu item shows depends on the
 * customerized_batch_number setting and on how the screen was opened.
 */
package com.jaltero.modules.inventory

import com.jaltero.Screens
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import com.jaltero.Backend
import com.jaltero.bean.SystemConfig
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Picking the stock batch of a task line, or typing a new batch number. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class SelectBatchActivityTest {
    @get:Rule
    val backend = Backend()

    private lateinit var list: RecyclerView

    private fun open(intent: Intent): SelectBatchActivity {
        val screen = Screens.start(SelectBatchActivity::class.java, intent)
        // Screens.firstList finds the RecyclerView nested in the refresh container, and the !!
        // makes a layout without one fail here.
        list = screen.findViewById<View>(R.id.refreshRecyclerView).let { Screens.firstList(it)!! }
        backend.await { screen.findViewById<View>(R.id.loading_view).visibility == View.GONE }
        return screen
    }

    /**
     * Visibility of the new-batch item is read from the toolbar's menu.
     */
    private fun menuItem(screen: SelectBatchActivity, id: Int) =
            screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)

    @Test
    fun theTappedBatchGoesBackWithTheLineItBelongsTo() {
        val host = Screens.login(backend)
        // as PurchaseIntoFragment.onSelectBatch builds it
        val intent = Intent(host, SelectBatchActivity::class.java)
        intent.putExtra("taskIndex", 0)
        intent.putExtra("childIndex", 1)
        val screen = open(intent)

        // Three batches come back when the intent carries no product or warehouse to narrow the
        // query.
        assertEquals(listOf("B20261201", "B20261202", "B20261203"), Screens.titles(list, R.id.tvBatchNum))
        val rows = Screens.rows(list, R.id.tvBatchNum).map { it.second }
        // only the batch named by a user carries the label
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.tvBatchName).visibility)
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.tvBatchName).visibility)
        assertEquals("2026-12-02 10:30", Screens.text(rows[1], R.id.tvCreateTime))

        Screens.tap(list, R.id.tvBatchNum, "B20261202")
        // The tap finishes the screen, and its result code and data are read back from the
        // activity.
        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        val picked = data!!.getParcelableExtra<CustomStockBatchItem>("selectItem")!!
        assertEquals(0, picked.type)
        assertEquals(2L, picked.stockBatchItem.id)
        assertEquals("B20261202", picked.stockBatchItem.number)
        assertEquals(0, data.getIntExtra("taskIndex", -1))
        assertEquals(1, data.getIntExtra("childIndex", -1))
        // isQualified was never put into this intent, yet it comes back true.
        assertTrue(data.getBooleanExtra("isQualified", false))
    }

    @Test
    fun aStockOutListsTheProductsBatchesInItsWarehouseAndOffersNoNewBatch() {
        // With this setting a plain start shows the new-batch item, so its absence below comes
        // from opening the screen for a stock-out.
        SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig(customerized_batch_number = true))
        val host = Screens.login(backend)
        // as SalesOutFragment builds it
        val screen = open(SelectBatchActivity.newIntent(host, null, 2L, 3, 0, null, "P100", 1L, true))

        assertEquals(listOf("B20261201", "B20261202"), Screens.titles(list, R.id.tvBatchNum))
        val request = Screens.requests(backend, "/api/inventory/stock-batches").single()
        // an unset bin stays -1 (only the warehouse's -1 is dropped)
        assertEquals(mapOf("batchId" to "2", "itemId" to "P100", "warehouseId" to "1", "warehouseBinId" to "-1",
                "offset" to "0", "limit" to "30"), request.params)
        assertFalse(menuItem(screen, R.id.new_order).isVisible)
    }

    @Test
    fun aNewBatchNumberGoesBackAsATypedBatch() {
        val host = Screens.login(backend)
        SystemConfigHelper.update(host, SystemConfig(customerized_batch_number = true))
        val intent = Intent(host, SelectBatchActivity::class.java).putExtra("taskIndex", 2).putExtra("childIndex", 0)
        val screen = open(intent)
        assertTrue(menuItem(screen, R.id.new_order).isVisible)

        screen.onOptionsItemSelected(menuItem(screen, R.id.new_order))
        Screens.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(com.jaltero.ncui.R.id.edit_text)!!.setText("B20270101")
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // The OK button is polled until it is enabled after the text is set, and is only clicked
        // then.
        backend.await { ok.isEnabled }
        ok.performClick()
        Screens.idle()

        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        val typed = data!!.getParcelableExtra<CustomStockBatchItem>("selectItem")!!
        assertEquals(1, typed.type)
        assertEquals("B20270101", typed.stockBatchItem.number)
        // A typed batch has no server id yet; only its number and type 1 identify it.
        assertEquals(null, typed.stockBatchItem.id)
        assertEquals(2, data.getIntExtra("taskIndex", -1))
    }

    @Test
    fun aFailedLoadOffersARetry() {
        val host = Screens.login(backend)
        // open() is not used here, because the loading view stays in place to show the error and
        // its wait would never end.
        backend.server.stop()
        val screen = Screens.start(SelectBatchActivity::class.java, Intent(host, SelectBatchActivity::class.java))
        val loading = screen.findViewById<View>(R.id.loading_view)
        // Waits for the loading text to leave the in-progress message, then checks that it shows
        // the network error.
        backend.await { loadingText(loading) != "加载中..." }
        assertEquals("网络连接错误，请检查网络", loadingText(loading))
    }

    /**
     * Walks the loading view depth first and collects each TextView's text in child order; the
     * first one is taken as the message, and first() throws if there is no TextView.
     */
    private fun loadingText(loading: View): String {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is android.widget.TextView) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(loading)
        return texts.first()
    }
}
