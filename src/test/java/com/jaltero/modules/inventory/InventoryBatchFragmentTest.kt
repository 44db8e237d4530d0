/*
 * Shows InventoryBatchFragment in a test host after login and checks that it requests the system
 * config and then the first page of batches, with offset 0 and limit 30. A synthetic tap on the
 * first batch must then expand that batch's products below it.
 */
package com.jaltero.modules.inventory

import com.jaltero.Screens
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.jaltero.Backend
import com.jaltero.newcorepro.R
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The stock batches, first page, and a tapped batch's products. Nothing opens this
 * fragment yet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class InventoryBatchFragmentTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun theFragmentLoadsTheSettingsThenShowsTheFirstPage() {
        Screens.login(backend)
        val fragment = Screens.show(InventoryBatchFragment.newInstance())
        // Loading ends when loading_view is gone, and only after that are the requests and rows
        // checked.
        backend.await { fragment.view!!.findViewById<View>(R.id.loading_view).visibility == View.GONE }

        // The exact list proves the config request comes before the batch request and that nothing
        // else was called.
        assertEquals(listOf("/api/user-center/system-config", "/api/inventory/batches"),
                backend.server.requests().map { it.path })
        assertEquals(mapOf("offset" to "0", "limit" to "30"), backend.server.requests().last().params)
        val list = fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).recyclerView()
        assertEquals(listOf("B20261201", "B20261202"), Screens.titles(list, R.id.item_title))

        // a finger down and up on the first batch, as the expandable list reads taps
        val row = Screens.rows(list, R.id.item_title).first().second
        // A down and an up event at the row's centre, 50 ms apart; row.left and row.top are
        // relative to the list, which receives the events.
        val now = SystemClock.uptimeMillis()
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        // After expansion the child rows show the two product names under batch_child_title.
        assertEquals(listOf("六角螺栓", "平垫圈"), Screens.titles(list, R.id.batch_child_title))
    }
}
