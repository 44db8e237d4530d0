package com.jaltero.ncui.tabfilter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.jaltero.ncui.R

/**
 * A filter panel listing options of which several can be ticked. "确定" hands the ticked labels
 * and their positions to the subscriber and asks the bar to close the panel. Built with Builder.
 */
class SimpleMultiSelectFilter<T> private constructor(context: Context, private val labelOf: (T) -> String)
    : LinearLayout(context), TabFilterContent {

    private val mData = ArrayList<T>()
    private val mSelected = sortedSetOf<Int>()
    private var mObserver: ((List<String>, List<Int>) -> Unit)? = null

    override val isFullScreen: Boolean
        get() = false

    override val isTabSelected: Boolean
        get() = mSelected.isNotEmpty()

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
            tv.setTextColor(if (position in mSelected) resources.getColor(R.color.nc_primary)
            else resources.getColor(R.color.nc_text_main))
            return tv
        }
    }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        val list = ListView(context)
        list.adapter = mAdapter
        list.setOnItemClickListener { _, _, position, _ ->
            if (!mSelected.remove(position)) mSelected.add(position)
            mAdapter.notifyDataSetChanged()
        }
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, (300 * resources.displayMetrics.density).toInt()))
        val confirm = Button(context).apply { text = "确定" }
        addView(confirm, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        confirm.setOnClickListener {
            val indices = mSelected.toList()
            mObserver?.invoke(indices.map { labelOf(mData[it]) }, indices)
            onFilterFinished?.invoke()
        }
    }

    /** Replaces the options; ticks are cleared. */
    fun setData(data: List<T>) {
        mData.clear()
        mData.addAll(data)
        mSelected.clear()
        mAdapter.notifyDataSetChanged()
    }

    override fun getContentView(): View = this

    class Builder<T>(private val context: Context) {
        private var labelOf: (T) -> String = { it.toString() }
        private var data: List<T> = emptyList()
        private var observer: ((List<String>, List<Int>) -> Unit)? = null

        fun setOnGetItemLabel(labelOf: (T) -> String) = apply { this.labelOf = labelOf }

        fun data(data: List<T>) = apply { this.data = data }

        /** observer gets the ticked labels and positions each time "确定" is pressed. */
        fun subscribe(observer: (labels: List<String>, selectIndex: List<Int>) -> Unit) = apply { this.observer = observer }

        fun build(): SimpleMultiSelectFilter<T> = SimpleMultiSelectFilter(context, labelOf).also {
            it.mObserver = observer
            it.setData(data)
        }
    }
}
