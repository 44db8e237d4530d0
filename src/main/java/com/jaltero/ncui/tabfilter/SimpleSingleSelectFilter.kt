package com.jaltero.ncui.tabfilter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.jaltero.ncui.R

/**
 * A filter panel listing options of which one is chosen. Picking a row makes it current, tells
 * onSelect (item, position) and asks the bar to close the panel. Position 0 is usually "全部", so
 * the tab counts as selected only past it.
 */
class SimpleSingleSelectFilter<T>(context: Context,
                                  private val labelOf: (T) -> String = { it.toString() },
                                  private val onSelect: ((T, Int) -> Unit)? = null)
    : ListView(context), TabFilterContent {

    private val mData = ArrayList<T>()

    var currentIndex: Int = 0
        private set

    /** The chosen item, null while there is none. */
    val currentSelect: T?
        get() = mData.getOrNull(currentIndex)

    override val isFullScreen: Boolean
        get() = false

    override val isTabSelected: Boolean
        get() = currentIndex > 0

    override var onFilterFinished: (() -> Unit)? = null

    private val mAdapter = object : BaseAdapter() {
        override fun getCount() = mData.size

        override fun getItem(position: Int): T = mData[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val tv = convertView as? TextView ?: TextView(parent.context).apply {
                val padding = (15 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                textSize = 14f
            }
            tv.text = labelOf(mData[position])
            tv.setTextColor(if (position == currentIndex) resources.getColor(R.color.nc_primary)
            else resources.getColor(R.color.nc_text_main))
            return tv
        }
    }

    init {
        setBackgroundColor(Color.WHITE)
        adapter = mAdapter
        onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            currentIndex = position
            mAdapter.notifyDataSetChanged()
            onSelect?.invoke(mData[position], position)
            onFilterFinished?.invoke()
        }
    }

    /** Replaces the options; index becomes the current choice. */
    fun setData(data: List<T>, index: Int = 0) {
        mData.clear()
        mData.addAll(data)
        currentIndex = index
        mAdapter.notifyDataSetChanged()
    }

    override fun getContentView(): View = this

    /** Builds the panel: labels, options and the subscriber, as the tab adapters chain them. */
    class Builder<T>(private val context: Context) {
        private var mLabel: (T) -> String = { it.toString() }
        private var mData: List<T> = emptyList()
        private var mOnSelect: ((T, Int) -> Unit)? = null

        fun setOnGetItemLabel(label: (T) -> String) = apply { mLabel = label }

        fun data(data: List<T>) = apply { mData = data }

        fun subscribe(onSelect: (T, Int) -> Unit) = apply { mOnSelect = onSelect }

        fun build(): SimpleSingleSelectFilter<T> {
            val data = mData
            return SimpleSingleSelectFilter(context, mLabel, mOnSelect).apply { setData(data) }
        }
    }
}
