/*
 * Shows a filter panel with a group list and a value list side by side, above reset and confirm
 * buttons. submitData fills mKeys, in the given map's order, and mData; mCurrentKey indexes the
 * group whose values the right list shows; mSelected holds the ticks of each group. Every change
 * to the ticks or the current group notifies both adapters, so the left list recolours groups with
 * ticks and the right list recolours ticked values. Confirm passes selectItems to the subscriber,
 * then calls onFilterFinished so the bar closes the panel.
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
import com.jaltero.ncui.R

/**
 * A filter panel of two lists: the groups (K) on the left, the values (V) of the group in view on
 * the right, where several values of several groups can be ticked. "重置" clears every tick,
 * "确定" hands the ticked values to the subscriber and asks the bar to close the panel.
 */
class TwinsListFilter<K, V>(context: Context,
                            private val keyLabel: (K) -> String = { it.toString() },
                            private val valueLabel: (V) -> String = { it.toString() })
    : LinearLayout(context), TabFilterContent {

    private val mKeys = ArrayList<K>()
    private val mData = LinkedHashMap<K, List<V>>()
    // A key stays here only while its list is non-empty; the click, reset and submitData paths
    // each keep this, and the key adapter relies on it to colour groups with ticks.
    private val mSelected = LinkedHashMap<K, MutableList<V>>()
    // Position in mKeys of the group shown on the right; submitData resets it to 0.
    private var mCurrentKey = 0
    private var mObserver: ((Map<K, List<V>>) -> Unit)? = null

    override val isFullScreen: Boolean
        get() = false

    // Recomputed from selectItems on each read, so the tab is highlighted whenever any value is
    // ticked.
    override val isTabSelected: Boolean
        get() = selectItems().isNotEmpty()

    override var onFilterFinished: (() -> Unit)? = null

    private val mKeyAdapter = object : BaseAdapter() {
        override fun getCount() = mKeys.size
        override fun getItem(position: Int): K = mKeys[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val tv = row(convertView, parent)
            tv.text = keyLabel(mKeys[position])
            // The current group gets a white background, the others the normal item colour.
            tv.setBackgroundColor(if (position == mCurrentKey) Color.WHITE else resources.getColor(R.color.nc_item_normal))
            tv.setTextColor(if (mSelected[mKeys[position]].isNullOrEmpty()) resources.getColor(R.color.nc_text_main)
            else resources.getColor(R.color.nc_primary))
            return tv
        }
    }

    private val mValueAdapter = object : BaseAdapter() {
        // Empty while there are no keys, so the right list shows nothing before submitData.
        private fun values(): List<V> = mKeys.getOrNull(mCurrentKey)?.let { mData[it] } ?: emptyList()
        override fun getCount() = values().size
        override fun getItem(position: Int): V = values()[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val tv = row(convertView, parent)
            val value = values()[position]
            tv.text = valueLabel(value)
            // Matched with contains, so a value counts as ticked when it equals a stored one.
            val ticked = mSelected[mKeys[mCurrentKey]]?.contains(value) == true
            tv.setTextColor(if (ticked) resources.getColor(R.color.nc_primary) else resources.getColor(R.color.nc_text_main))
            return tv
        }
    }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        val lists = LinearLayout(context)
        val keyList = ListView(context)
        val valueList = ListView(context)
        keyList.adapter = mKeyAdapter
        valueList.adapter = mValueAdapter
        // Both lists are 300 dp tall; weights 2 and 3 split the width, e.g. 500 px becomes 200 and
        // 300.
        lists.addView(keyList, LayoutParams(0, (300 * resources.displayMetrics.density).toInt(), 2f))
        lists.addView(valueList, LayoutParams(0, (300 * resources.displayMetrics.density).toInt(), 3f))
        addView(lists, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        keyList.setOnItemClickListener { _, _, position, _ ->
            mCurrentKey = position
            mKeyAdapter.notifyDataSetChanged()
            mValueAdapter.notifyDataSetChanged()
        }
        valueList.setOnItemClickListener { _, _, position, _ ->
            val key = mKeys[mCurrentKey]
            val value = mData[key]!![position]
            // The list for a key is created on its first tick.
            val ticked = mSelected.getOrPut(key) { ArrayList() }
            // remove returns true when the value was ticked, so a tap unticks it; otherwise the
            // tap ticks it. Ticking a then tapping a again empties the list, and the next line
            // drops the key.
            if (!ticked.remove(value)) ticked.add(value)
            if (ticked.isEmpty()) mSelected.remove(key)
            mKeyAdapter.notifyDataSetChanged()
            mValueAdapter.notifyDataSetChanged()
        }

        val buttons = LinearLayout(context)
        val reset = Button(context).apply { text = "重置" }
        val confirm = Button(context).apply { text = "确定" }
        buttons.addView(reset, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(confirm, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(buttons, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        reset.setOnClickListener {
            // Clears the ticks only; the subscriber is not called and the panel stays open.
            mSelected.clear()
            mKeyAdapter.notifyDataSetChanged()
            mValueAdapter.notifyDataSetChanged()
        }
        confirm.setOnClickListener {
            // selectItems copies each list, so ticks changed later do not alter what the
            // subscriber received.
            mObserver?.invoke(selectItems())
            onFilterFinished?.invoke()
        }
    }

    private fun row(convertView: View?, parent: ViewGroup): TextView =
            convertView as? TextView ?: TextView(parent.context).apply {
                val padding = (12 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                gravity = Gravity.CENTER_VERTICAL
                textSize = 14f
            }

    /** Replaces the groups and their values; ticks of values no longer offered are dropped. */
    fun submitData(data: Map<K, List<V>>) {
        mData.clear()
        mData.putAll(data)
        mKeys.clear()
        mKeys.addAll(data.keys)
        val iterator = mSelected.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // E.g. ticks [a, b] on k with new data k → [b, c] leave [b]; a key missing from data
            // loses all its ticks and is removed.
            entry.value.retainAll(data[entry.key] ?: emptyList())
            if (entry.value.isEmpty()) iterator.remove()
        }
        // Back to the first group so the index lies within the new mKeys.
        mCurrentKey = 0
        mKeyAdapter.notifyDataSetChanged()
        mValueAdapter.notifyDataSetChanged()
    }

    /** The ticked values of each group that has any, in the order the groups were given. */
    fun selectItems(): HashMap<K, List<V>> {
        // Iterating mKeys into a LinkedHashMap keeps the groups' given order.
        val result = LinkedHashMap<K, List<V>>()
        for (key in mKeys) {
            val ticked = mSelected[key]
            if (!ticked.isNullOrEmpty()) result[key] = ArrayList(ticked)
        }
        return result
    }

    /** observer gets the ticked values each time "确定" is pressed. */
    fun subscribe(observer: (Map<K, List<V>>) -> Unit): TwinsListFilter<K, V> {
        // Only one subscriber is held; a later call replaces it, and returning this allows
        // chaining.
        mObserver = observer
        return this
    }

    // The panel is this layout itself.
    override fun getContentView(): View = this
}
