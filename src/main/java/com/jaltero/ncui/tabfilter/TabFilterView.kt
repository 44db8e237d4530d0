/*
 * Builds a vertical bar of equal-width title tabs above a panel frame that stays hidden until a
 * tab opens it. setAdapter makes one TextView per adapter entry and registers an observer, so the
 * adapter's notifyDataSetChanged reruns refreshTitles, which sets each tab's title and highlight
 * colour. A tab tap goes through toggle, which either closes the panel already open for that tab
 * or swaps in the tapped filter's content view. mOpen records which tab's panel is shown.
 */
package com.jaltero.ncui.tabfilter

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.ncui.R

/**
 * A filter bar: one tab per filter of its TabFilterAdapter, titled by the adapter. Tapping a tab
 * opens its panel below the tabs (tapping it again, or the panel finishing, closes it).
 */
class TabFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    private val mTabs = LinearLayout(context).apply { orientation = HORIZONTAL }
    private val mPanel = FrameLayout(context).apply { visibility = View.GONE }
    private var mAdapter: TabFilterAdapter? = null
    /**
     * Index of the tab whose panel is shown, or -1 when the panel is closed; toggle compares it
     * with the tapped index to choose between closing and opening.
     */
    private var mOpen = -1

    private val mObserver = object : DataSetObserver() {
        override fun onChanged() = refreshTitles()
    }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        addView(mTabs, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(mPanel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** The adapter shown; assigning it is the same as setAdapter. */
    var adapter: TabFilterAdapter?
        get() = mAdapter
        /**
         * The JvmName keeps this setter's JVM signature apart from setAdapter's; a null value is
         * ignored, so the current adapter stays.
         */
        @JvmName("assignAdapter") set(value) {
            value?.let { setAdapter(it) }
        }

    fun setAdapter(adapter: TabFilterAdapter) {
        // Detaches from the previous adapter so its changes stop refreshing this bar.
        mAdapter?.unregisterDataSetObserver(mObserver)
        mAdapter = adapter
        adapter.registerDataSetObserver(mObserver)
        mTabs.removeAllViews()
        // 12 dp in pixels, e.g. 36 px at density 3.
        val padding = (12 * resources.displayMetrics.density).toInt()
        // Width 0 with weight 1 gives every tab an equal share, e.g. four tabs each get a quarter
        // of the bar.
        for (i in 0 until adapter.getCount()) {
            mTabs.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                setPadding(0, padding, 0, padding)
                setOnClickListener { toggle(i) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        refreshTitles()
    }

    private fun toggle(i: Int) {
        if (mOpen == i) {
            close()
            return
        }
        val content = mAdapter?.getFilterContent(i) ?: return
        // Hooked before the panel is shown so the content's own finish goes through close and
        // resets mOpen.
        content.onFilterFinished = { close() }
        mPanel.removeAllViews()
        val view = content.getContentView()
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        mPanel.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                if (content.isFullScreen) FrameLayout.LayoutParams.MATCH_PARENT else FrameLayout.LayoutParams.WRAP_CONTENT))
        mPanel.visibility = View.VISIBLE
        mOpen = i
    }

    private fun close() {
        mPanel.removeAllViews()
        mPanel.visibility = View.GONE
        mOpen = -1
    }

    private fun refreshTitles() {
        val adapter = mAdapter ?: return
        for (i in 0 until mTabs.childCount) {
            (mTabs.getChildAt(i) as TextView).apply {
                text = adapter.getTitle(i)
                // The colour follows each content's isTabSelected, so a panel holding a choice
                // marks its tab.
                setTextColor(resources.getColor(if (adapter.getFilterContent(i).isTabSelected) R.color.nc_primary else R.color.nc_text_main))
            }
        }
    }
}
