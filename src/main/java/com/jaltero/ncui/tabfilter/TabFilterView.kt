package com.jaltero.ncui.tabfilter

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.ncui.R

/**
 * A filter bar: one tab per position of its TabFilterAdapter, titled by the adapter. A tap opens
 * that tab's panel below the bar (a second tap, or the panel finishing, closes it); the titles are
 * read again whenever the adapter notifies a change.
 */
class TabFilterView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val mTabs = LinearLayout(context)
    private val mPanel = FrameLayout(context)
    private var mAdapter: TabFilterAdapter? = null
    private var mOpened = -1

    private val mObserver = object : DataSetObserver() {
        override fun onChanged() = refreshTitles()
    }

    init {
        orientation = VERTICAL
        addView(mTabs, LayoutParams(LayoutParams.MATCH_PARENT, (44 * resources.displayMetrics.density).toInt()))
        addView(mPanel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        mPanel.visibility = View.GONE
    }

    fun setAdapter(adapter: TabFilterAdapter) {
        mAdapter?.unregisterDataSetObserver(mObserver)
        mAdapter = adapter
        adapter.registerDataSetObserver(mObserver)
        mTabs.removeAllViews()
        for (i in 0 until adapter.getCount()) {
            mTabs.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                setOnClickListener { if (mOpened == i) close() else open(i) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        refreshTitles()
    }

    private fun open(position: Int) {
        val content = mAdapter?.getFilterContent(position) ?: return
        val view = content.getContentView()
        (view.parent as? ViewGroup)?.removeView(view)
        mPanel.removeAllViews()
        mPanel.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                if (content.isFullScreen) FrameLayout.LayoutParams.MATCH_PARENT else FrameLayout.LayoutParams.WRAP_CONTENT))
        content.onFilterFinished = { close() }
        mPanel.visibility = View.VISIBLE
        mOpened = position
    }

    fun close() {
        mPanel.removeAllViews()
        mPanel.visibility = View.GONE
        mOpened = -1
    }

    private fun refreshTitles() {
        val adapter = mAdapter ?: return
        for (i in 0 until mTabs.childCount) {
            val tab = mTabs.getChildAt(i) as TextView
            tab.text = adapter.getTitle(i)
            tab.setTextColor(resources.getColor(if (adapter.getFilterContent(i).isTabSelected) R.color.nc_primary else R.color.nc_text_main))
        }
    }
}
