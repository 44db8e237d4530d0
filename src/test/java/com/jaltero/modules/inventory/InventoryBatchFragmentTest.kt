package com.jaltero.modules.inventory

import com.jaltero.Screens
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.jaltero.Backend
import com.jaltero.bean.StockBatch
import com.jaltero.modules.inventory.adapters.InventoryBatchAdapter
import com.jaltero.modules.inventory.workers.InventoryBatchWorker
import com.jaltero.newcorepro.R
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * INV-43: the stock batches, each expanding to its products with their stock and shelf life:
 * expired (red tag), expiring soon (yellow tag), or fine (no tag). Nothing opens this fragment yet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class InventoryBatchFragmentTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun theFragmentLoadsTheSettingsThenShowsTheFirstPage() {
        Screens.login(backend)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = InventoryBatchFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        backend.await { fragment.view!!.findViewById<View>(R.id.loading_view).visibility == View.GONE }

        assertEquals(listOf("/api/user-center/system-config", "/api/inventory/batches"),
                backend.server.requests().map { it.path })
        assertEquals(mapOf("offset" to "0", "limit" to "30"), backend.server.requests().last().params)
        val list = fragment.view!!.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).recyclerView()
        assertEquals(listOf("B20261201", "B20261202"), Screens.titles(list, R.id.item_title))
    }

    /** The adapter as its contract says: its wrapped adapter on the list, fed by the worker. */
    @Test
    fun aTappedBatchShowsItsProductsWithTheirExpiryTags() {
        Screens.login(backend)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list = RecyclerView(host)
        list.layoutManager = LinearLayoutManager(host)
        host.setContentView(list, FrameLayout.LayoutParams(-1, -1))
        val adapter = InventoryBatchAdapter(host, null)
        adapter.attachRecyclerView(list)
        val wrapped = adapter.wrappedAdapter()
        list.adapter = wrapped
        val worker = InventoryBatchWorker(host)
        var loaded: List<StockBatch>? = null
        worker.bind { _, _, batches -> loaded = batches; adapter.addAll(batches!!); adapter.notifyDataSetChanged() }
        adapter.attachWorker(worker)
        worker.refresh()
        backend.await { loaded != null }

        assertEquals(listOf("B20261201", "B20261202"), Screens.titles(list, R.id.item_title))
        val group = Screens.rows(list, R.id.item_title).first().second
        assertEquals("CG20261101", Screens.text(group, R.id.item_number))
        assertEquals("宏达机械厂", Screens.text(group, R.id.item_name))

        tap(list, group)
        val children = Screens.rows(list, R.id.batch_child_title).map { it.second }
        assertEquals(2, children.size)
        val (bolt, washer) = children
        assertEquals("六角螺栓", Screens.text(bolt, R.id.batch_child_title))
        assertEquals("[五金]", Screens.text(bolt, R.id.item_category))
        assertEquals("M8*30", Screens.text(bolt, R.id.item_text))
        assertEquals("120", Screens.text(bolt, R.id.item_qualified))
        assertEquals("2", Screens.text(bolt, R.id.item_unqualified))
        assertEquals("个", Screens.text(bolt, R.id.item_unit1))
        assertEquals("还剩-3天", Screens.text(bolt, R.id.item_left_day))
        assertEquals("已过期", Screens.text(bolt, R.id.item_tag))
        assertEquals(R.color.tag_red, shadowOf(bolt.findViewById<View>(R.id.item_tag).background).createdFromResId)
        assertEquals("", Screens.text(washer, R.id.item_category))
        assertEquals("即将过期", Screens.text(washer, R.id.item_tag))
        assertEquals(R.color.tag_yellow, shadowOf(washer.findViewById<View>(R.id.item_tag).background).createdFromResId)

        tap(list, Screens.rows(list, R.id.item_title)[1].second)
        val fine = Screens.rows(list, R.id.batch_child_title).map { it.second }.last()
        assertEquals("80.5", Screens.text(fine, R.id.item_qualified))
        assertEquals(View.GONE, fine.findViewById<View>(R.id.item_tag).visibility)
    }

    /** A finger down and up on the row, as the expandable list reads taps. */
    private fun tap(list: RecyclerView, row: View) {
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val now = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        Screens.idle()
    }
}
