/*
 * Tests SelectBatchActivity started with warehouse ids "1". It lists two batches from the batches
 * request, then returns the tapped batch as a parcelable on confirm. Confirming with no tap closes
 * the screen with a cancel.
 */
package com.jaltero.activity.stocktask

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.jaltero.Backend
import com.jaltero.bean.StockBatchItem
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The older Java batch picker (no caller left): tap a batch, confirm, get it back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class SelectBatchActivityTest {
    @get:Rule
    val backend = Backend()

    private fun open(): Pair<SelectBatchActivity, RecyclerView> {
        val host = Screens.login(backend)
        // The warehouse ids go in as one string and come back as the request's text parameter.
        val intent = Intent(host, SelectBatchActivity::class.java).putExtra("warehouseIds", "1")
        val screen = Screens.start(SelectBatchActivity::class.java, intent)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        backend.await { Screens.rows(list, R.id.item_title).isNotEmpty() }
        return screen to list
    }

    @Test
    fun theTappedBatchComesBackOnConfirm() {
        val (screen, list) = open()
        assertEquals("选择库存批次", screen.supportActionBar!!.title)
        assertEquals(listOf("B20261201", "B20261202"), Screens.titles(list, R.id.item_title))
        val request = Screens.requests(backend, "/api/inventory/batches").single()
        // The first page is asked for with offset 0 and limit 30, with no other parameters.
        assertEquals(mapOf("text" to "1", "offset" to "0", "limit" to "30"), request.params)

        Screens.tap(list, R.id.item_title, "B20261202")
        // Tapping a row marks only that row as selected.
        assertTrue(Screens.rows(list, R.id.item_title)[1].second.isSelected)
        shadowOf(screen).clickMenuItem(R.id.confirm)

        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        // The picked batch comes back under "batchItem" with id 12 and type 0.
        val batch = data!!.getParcelableExtra<StockBatchItem>("batchItem")!!
        assertEquals(12L, batch.id)
        assertEquals("B20261202", batch.number)
        assertEquals(0, batch.type)
    }

    @Test
    fun confirmingWithNothingTappedClosesWithoutAPick() {
        val (screen, _) = open()
        // Nothing is selected, so the result is RESULT_CANCELED with no data Intent.
        shadowOf(screen).clickMenuItem(R.id.confirm)
        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_CANCELED, code)
        assertNull(data)
    }
}
