/*
 * Keeps two sets of positions. mPending follows the ticks shown while the panel is open, and
 * mSelected holds what was last confirmed; mSelected drives isTabSelected and selectItems. Row
 * taps and 重置 change only mPending, while 确定 copies it into mSelected and then calls onSelect and
 * onFilterFinished. Both sets are sorted, so items and positions come out in list order.
 */
package com.jaltero.ncui.tabfilter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.jaltero.ncui.R

/**
 * A filter panel listing options of which several can be ticked. "重置" clears the ticks, "确定"
 * hands the ticked items and their positions (in list order) to the subscriber and asks the bar to
 * close the panel.
 */
class SimpleMultiSelectFilter<T> private constructor(context: Context,
                                                     private val labelOf: (T) -> String,
                                                     items: List<T>,
                                                     private val onSelect: ((List<T>, List<Int>) -> Unit)?)
    : LinearLayout(context), TabFilterContent {

    /**
     * A copy of the given list, so later changes to the caller's list do not show here. It is
     * declared above init, which needs it, and so are the two sets and mRows.
     */
    private val data = ArrayList(items)
    private val mSelected = sortedSetOf<Int>()
    private val mPending = sortedSetOf<Int>()
    private val mRows = LinearLayout(context).apply { orientation = VERTICAL }

    override val isFullScreen: Boolean
        get() = false

    override val isTabSelected: Boolean
        get() = mSelected.isNotEmpty()

    override var onFilterFinished: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        // the options scroll, so 确定 stays on a short screen
        addView(ScrollView(context).apply { addView(mRows) }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        buildRows()
        addView(LinearLayout(context).apply {
            orientation = HORIZONTAL
            gravity = Gravity.END
            addView(Button(context).apply {
                text = "重置"
                setOnClickListener {
                    // Only the pending ticks are cleared; the confirmed choice and the tab's
                    // selected state stay as they are until 确定.
                    mPending.clear()
                    refresh()
                }
            })
            addView(Button(context).apply {
                text = "确定"
                setOnClickListener {
                    // Replacing the set rather than adding to it drops untapped positions: pending
                    // {0, 2} over confirmed {1} leaves {0, 2}.
                    mSelected.clear()
                    mSelected.addAll(mPending)
                    onSelect?.invoke(selectItems(), mSelected.toList())
                    onFilterFinished?.invoke()
                }
            })
        })
    }

    /**
     * Each row's click listener captures its own position, so the rows are rebuilt whenever data
     * changes.
     */
    private fun buildRows() {
        mRows.removeAllViews()
        val padding = (15 * resources.displayMetrics.density).toInt()
        data.forEachIndexed { index, item ->
            mRows.addView(TextView(context).apply {
                setPadding(padding, padding, padding, padding)
                text = labelOf(item)
                setOnClickListener {
                    // remove returns false when the position was not ticked, so one tap toggles
                    // it. For example, pending {1, 3} becomes {1} after a tap on 3, and then {1,
                    // 2} after a tap on 2.
                    if (!mPending.remove(index)) mPending.add(index)
                    refresh()
                }
            })
        }
    }

    /** Replaces the options; ticks are cleared. */
    fun setData(items: List<T>) {
        data.clear()
        data.addAll(items)
        // Both sets are cleared because the old positions would point at different items in the
        // new list.
        mSelected.clear()
        mPending.clear()
        buildRows()
    }

    private fun refresh() {
        for (i in 0 until mRows.childCount) {
            val row = mRows.getChildAt(i) as TextView
            row.isSelected = i in mPending
            row.setTextColor(resources.getColor(if (i in mPending) R.color.nc_primary else R.color.nc_text_main))
        }
    }

    /** The ticked items, as last confirmed. */
    fun selectItems(): List<T> = mSelected.map { data[it] }

    /** Ticks these positions without telling the subscriber. */
    fun setInitialSelectIndex(list: List<Int>) {
        mSelected.clear()
        // Positions outside the data are dropped: with three items, [0, 5, 2] gives {0, 2}.
        // Pending is then set to match, so the rows show these ticks.
        mSelected.addAll(list.filter { it in data.indices })
        mPending.clear()
        mPending.addAll(mSelected)
        refresh()
    }

    override fun getContentView() = this

    class Builder<T>(private val context: Context) {
        private var mLabel: (T) -> String = { it.toString() }
        private var mData: List<T> = emptyList()
        private var mOnSelect: ((List<T>, List<Int>) -> Unit)? = null

        fun setOnGetItemLabel(label: (T) -> String) = apply { mLabel = label }

        fun data(data: List<T>) = apply { mData = data }

        fun subscribe(onSelect: (List<T>, List<Int>) -> Unit) = apply { mOnSelect = onSelect }

        fun build() = SimpleMultiSelectFilter(context, mLabel, mData, mOnSelect)
    }
}
