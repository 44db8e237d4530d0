package com.jaltero.widgets

import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.newcorepro.R
import com.jaltero.widgets.IndexSection.IndexRecyclerView
import com.jaltero.widgets.IndexSection.IndexSectionAdapter
import com.jaltero.widgets.IndexSection.IndexSideBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndexRecyclerViewTest {

    private class NameAdapter(context: android.content.Context) : IndexSectionAdapter<String, RecyclerView.ViewHolder>(context) {
        override fun getIndexItem(v: String) = IndexItem().apply { name = v; value = v }
        override fun onCreateItemViewHolder(parent: ViewGroup) = object : RecyclerView.ViewHolder(TextView(context)) {}
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, data: String) {
            (holder.itemView as TextView).text = data
        }
    }

    @Test
    fun namesAreGroupedUnderTheirPinyinLetterAndTheSideBarJumpsToALetter() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = IndexRecyclerView(activity)
        activity.setContentView(view)
        val adapter = NameAdapter(activity)
        view.setAdapter(adapter)
        // 刘 (LIU) sorts after 李 (LI); 安 (AN) opens the list
        adapter.addData(listOf("张三", "刘备", "李四", "王五", "安娜"))
        adapter.addData((1..30).map { "陈$it" })
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()

        assertEquals(listOf("A", "C", "L", "W", "Z"), adapter.letters())
        assertEquals(0, adapter.positionOfSection("a"))
        assertEquals(33, adapter.positionOfSection("L"))
        val rows = (0 until adapter.itemCount).map { adapter.getItemViewType(it) }
        assertEquals(5 + 35, rows.size)
        assertEquals(5, rows.count { it == 0 })

        val list = view.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).recyclerView()
        val first = list.getChildAt(0) as ViewGroup
        assertEquals("A", (first.findViewById<TextView>(R.id.title_text)).text.toString())
        assertEquals("安娜", (list.getChildAt(1) as TextView).text.toString())

        assertNull(list.findViewHolderForAdapterPosition(33))

        // touch the "L" cell of the side bar: cells are ↑ A C L W Z #, centred in the bar
        val bar = view.findViewById<IndexSideBar>(R.id.side_bar)
        val cell = 30f.coerceAtMost((bar.height / 7).toFloat())
        val y = (bar.height - 7 * cell) / 2 + 3.5f * cell
        val now = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.width / 2f, y, 0))
        looper.idle()
        // the list was showing the top rows; the L header is scrolled in at the bottom
        val manager = list.layoutManager as LinearLayoutManager
        assertEquals(33, manager.findLastVisibleItemPosition())
        val header = list.findViewHolderForAdapterPosition(33)!!.itemView.findViewById<TextView>(R.id.title_text)
        assertEquals("L", header.text.toString())
    }
}
