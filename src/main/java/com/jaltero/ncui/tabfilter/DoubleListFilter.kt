/*
 * Builds a two-column picker. mData holds every first-level item, and mCurrent says whose
 * second-level items the right list shows; both adapters read this shared state directly. Taps
 * change ticks in place on the shared items and then call refresh. Nothing reaches the observer
 * until the confirm button, which also calls onFilterFinished.
 */
package com.jaltero.ncui.tabfilter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.jaltero.ncui.adapters.CheckableData
import com.jaltero.newcorepro.R

/**
 * A first-level item of a DoubleListFilter: either selectable itself (selected is its tick) or a
 * group of checkable second-level items.
 */
class FirstLevelItem<F, S>(val item: F, val secondLevelItems: List<CheckableData<S>>, val selectable: Boolean, var selected: Boolean)

/**
 * Two lists: first-level items on the left, the second-level items of the current one on the
 * right. A tap ticks a selectable first-level item or a second-level item; "确定" hands all items,
 * with their ticks, to the observer.
 */
class DoubleListFilter<F, S>(private val labels: LabelCallback<F, S>, context: Context) : LinearLayout(context), TabFilterContent {

    interface LabelCallback<F, S> {
        fun firstLabel(item: F): String
        fun secondLabel(item: S): String
    }

    /**
     * add only appends and nothing here removes items, so positions held in mCurrent stay valid.
     */
    private val mData = ArrayList<FirstLevelItem<F, S>>()
    /**
     * Position in mData of the item whose second-level list is shown. It is 0 before any tap,
     * which with an empty mData just shows nothing.
     */
    private var mCurrent = 0
    private var mObserver: ((List<FirstLevelItem<F, S>>) -> Unit)? = null

    override val isFullScreen: Boolean
        get() = false

    override val isTabSelected: Boolean
        get() = false

    override var onFilterFinished: (() -> Unit)? = null

    /**
     * The current row is white and the others use the normal item colour. Text turns primary only
     * for a selectable item that is ticked, so the label of a non-selectable group never shows as
     * chosen.
     */
    private val mFirstAdapter = object : BaseAdapter() {
        override fun getCount() = mData.size
        override fun getItem(position: Int) = mData[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val tv = row(convertView, parent)
            val item = mData[position]
            tv.text = labels.firstLabel(item.item)
            tv.setBackgroundColor(if (position == mCurrent) Color.WHITE else resources.getColor(R.color.nc_item_normal))
            tv.setTextColor(resources.getColor(if (item.selectable && item.selected) R.color.nc_primary else R.color.nc_text_main))
            return tv
        }
    }

    private val mSecondAdapter = object : BaseAdapter() {
        // getOrNull keeps the right list empty while mData has no item at mCurrent, for example
        // before add is called.
        private fun values() = mData.getOrNull(mCurrent)?.secondLevelItems ?: emptyList()
        override fun getCount() = values().size
        override fun getItem(position: Int) = values()[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val tv = row(convertView, parent)
            val value = values()[position]
            tv.text = labels.secondLabel(value.backend)
            tv.setTextColor(resources.getColor(if (value.selected) R.color.nc_primary else R.color.nc_text_main))
            return tv
        }
    }

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so both adapters
     * must be declared above this block, which uses them.
     */
    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        val lists = LinearLayout(context)
        val firstList = ListView(context)
        val secondList = ListView(context)
        firstList.adapter = mFirstAdapter
        secondList.adapter = mSecondAdapter
        // A width of 0 with weights 2 and 3 splits the row two fifths to three fifths. The height
        // of 300 is in dp, which is 600 pixels at density 2.
        lists.addView(firstList, LayoutParams(0, (300 * resources.displayMetrics.density).toInt(), 2f))
        lists.addView(secondList, LayoutParams(0, (300 * resources.displayMetrics.density).toInt(), 3f))
        addView(lists, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // A tap makes the item current and, if it is selectable, flips its tick, so tapping the
        // same item a second time clears the tick.
        firstList.setOnItemClickListener { _, _, position, _ ->
            mCurrent = position
            val item = mData[position]
            if (item.selectable) item.selected = !item.selected
            refresh()
        }
        // position indexes the current item's second-level list, which is the list mSecondAdapter
        // shows.
        secondList.setOnItemClickListener { _, _, position, _ ->
            val value = mData[mCurrent].secondLevelItems[position]
            value.selected = !value.selected
            refresh()
        }
        val confirm = Button(context).apply { text = "确定" }
        addView(confirm, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        confirm.setOnClickListener {
            // The observer gets a new list holding the same item objects. Later add calls do not
            // change that list, but later ticks do, because the items are shared.
            mObserver?.invoke(ArrayList(mData))
            onFilterFinished?.invoke()
        }
    }

    /**
     * Both lists redraw, because a tap can change the current row, a tick, or both.
     */
    private fun refresh() {
        mFirstAdapter.notifyDataSetChanged()
        mSecondAdapter.notifyDataSetChanged()
    }

    /**
     * A recycled row is reused as it is, and the caller sets its text and colours; a new row gets
     * 12dp padding.
     */
    private fun row(convertView: View?, parent: ViewGroup): TextView =
            convertView as? TextView ?: TextView(parent.context).apply {
                val padding = (12 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                gravity = Gravity.CENTER_VERTICAL
                textSize = 14f
            }

    /** Adds first-level items (with their second-level items) after those already shown. */
    fun add(items: List<FirstLevelItem<F, S>>) {
        mData.addAll(items)
        refresh()
    }

    /** observer gets every first-level item, with the ticks, each time "确定" is pressed. */
    fun setOnFilterResult(observer: (List<FirstLevelItem<F, S>>) -> Unit) {
        mObserver = observer
    }

    override fun getContentView(): View = this
}
