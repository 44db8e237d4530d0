/*
 * Shows stock batches as an expandable list: each StockBatch is a group row and each entry in its
 * records is a child row. The batches live in listData, while a RecyclerViewExpandableItemManager
 * maps flat positions to group and child positions, tracks which groups are open and scrolls an
 * opened group into view through onGroupExpand. Callers fill data with addAll, put
 * wrappedAdapter() on the RecyclerView, pass it to attachRecyclerView and call attachWorker before
 * any child row is bound.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder
import com.jaltero.formatAttributes
import com.jaltero.bean.StockBatch
import com.jaltero.bean.StockBatchChild
import com.jaltero.modules.inventory.workers.InventoryBatchWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.DPUtil
import com.jaltero.util.DataFormatUtil

/**
 * A non-null savedState lets the expandable manager restore which groups were expanded.
 */
class InventoryBatchAdapter(private val context: Context, savedState: Bundle?)
    : AbstractExpandableItemAdapter<InventoryBatchAdapter.InventoryBatchGroupViewHolder, InventoryBatchAdapter.InventoryBatchChildViewHolder>()
        , RecyclerViewExpandableItemManager.OnGroupExpandListener {

    /**
     * The same manager creates the wrapped adapter and attaches to the RecyclerView, so
     * isGroupExpanded and scrollToGroup refer to the list actually shown.
     */
    private val expandableManager: RecyclerViewExpandableItemManager = RecyclerViewExpandableItemManager(savedState)
    private val listData: ArrayList<StockBatch> = ArrayList()
    private var batchWorker: InventoryBatchWorker? = null

    init {
        expandableManager.setOnGroupExpandListener(this)
        // The manager follows items by the IDs from getGroupId and getChildId.
        setHasStableIds(true)
    }

    /**
     * Neither addAll nor clear notifies the adapter, so the caller refreshes the list after
     * changing the data.
     */
    fun addAll(items: List<StockBatch>) {
        listData.addAll(items)
    }

    fun clear() {
        listData.clear()
    }

    /**
     * This wrapped adapter, not this class, is set on the RecyclerView; it turns flat positions
     * into group and child positions before calling back here.
     */
    fun wrappedAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> = expandableManager.createWrappedAdapter(this)

    fun attachRecyclerView(rv: RecyclerView) {
        expandableManager.attachRecyclerView(rv)
    }

    override fun getGroupCount(): Int {
        return listData.size
    }

    override fun onBindGroupViewHolder(holder: InventoryBatchGroupViewHolder?, groupPosition: Int, viewType: Int) {
        val o = listData[groupPosition]
        holder!!.update(o)
        // The expand image is selected while the group is open, and a recycled holder is reset to
        // match the current state.
        holder.selected(expandableManager.isGroupExpanded(groupPosition))
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): InventoryBatchChildViewHolder {
        return InventoryBatchChildViewHolder(parent)
    }

    override fun onBindChildViewHolder(holder: InventoryBatchChildViewHolder?, groupPosition: Int, childPosition: Int, viewType: Int) {
        val o = listData[groupPosition]
        val s = o.records[childPosition]
        holder!!.update(s)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Joins both positions as decimal text and parses it, e.g. group 2, child 5 gives "25", so
        // ID 25.
        return (groupPosition.toString() + childPosition.toString()).toLong()
    }

    override fun getChildCount(groupPosition: Int): Int {
        // Returns 0 on an empty list instead of indexing into it.
        return if (listData.isEmpty()) 0
        else {
            val o = listData[groupPosition]
            o.records.size
        }
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): InventoryBatchGroupViewHolder {
        return InventoryBatchGroupViewHolder(parent)
    }

    override fun onGroupExpand(groupPosition: Int, fromUser: Boolean, payload: Any?) {
        // Bring the expanded group and its children into view
        val offsetPx = DPUtil.dpToPx(160, context)
        // Converts 16dp to pixels with the screen density, e.g. density 2.0 gives 32px, and uses
        // it for both margins.
        val bottomMargin = (16 * context.resources.displayMetrics.density).toInt()

        expandableManager.scrollToGroup(groupPosition, offsetPx, bottomMargin, bottomMargin)
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return 0
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()

    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return 0
    }

    override fun onCheckCanExpandOrCollapseGroup(holder: InventoryBatchGroupViewHolder?, groupPosition: Int, x: Int, y: Int, expand: Boolean): Boolean {
        // Every group toggles on any tap, whatever the touch position.
        return true
    }

    fun attachWorker(batchWorker: InventoryBatchWorker) {
        this.batchWorker = batchWorker
    }


    inner class InventoryBatchGroupViewHolder(parent: ViewGroup?) : AbstractExpandableItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stock_batch_group, parent, false)) {

        fun selected(select: Boolean) {
            val view = itemView.findViewById<ImageView>(R.id.item_expand_image)
            view.isSelected = select
        }

        fun update(value: StockBatch) {
            val titleView = itemView.findViewById<TextView>(R.id.item_title)
            titleView.text = value.number
            val numberView = itemView.findViewById<TextView>(R.id.item_number)
            numberView.text = value.orderNumber
            val nameView = itemView.findViewById<TextView>(R.id.item_name)
            nameView.text = value.enterpriseName
            val timeView = itemView.findViewById<TextView>(R.id.item_time)
            timeView.text = value.createTime
        }

    }

    /**
     * Reads batchWorker at bind time, so attachWorker must have run and the worker's systemConfig
     * must be non-null, or the !! calls throw.
     */
    inner class InventoryBatchChildViewHolder(parent: ViewGroup?) : AbstractExpandableItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stock_batch_child, parent, false)) {

        fun update(value: StockBatchChild) {
            val titleView = itemView.findViewById<TextView>(R.id.batch_child_title)
            titleView.text = value.item.name
            // A null or blank category shows nothing; otherwise it is wrapped in brackets, e.g.
            // "Bolts" becomes "[Bolts]".
            if (value.item.category == null || value.item.category.isBlank()) {
                itemView.findViewById<TextView>(R.id.item_category).text = ""
            } else {
                itemView.findViewById<TextView>(R.id.item_category).text = "[${value.item.category}]"
            }
            val noView = itemView.findViewById<TextView>(R.id.item_no)
            noView.text = value.item.code
            val textView = itemView.findViewById<TextView>(R.id.item_text)
            textView.text = value.item.attributes.formatAttributes()
            val qualifiedView = itemView.findViewById<TextView>(R.id.item_qualified)
            // Qualified and unqualified quantities both use the config's length_of_quantity, so
            // they show with the same precision.
            qualifiedView.text = DataFormatUtil.formatDecimal(value.qualified, batchWorker!!.systemConfig!!.length_of_quantity)
            val unqualifiedView = itemView.findViewById<TextView>(R.id.item_unqualified)
            unqualifiedView.text = DataFormatUtil.formatDecimal(value.unqualified, batchWorker!!.systemConfig!!.length_of_quantity)
            val unit1View = itemView.findViewById<TextView>(R.id.item_unit1)
            unit1View.text = value.item.unit
            val unit2View = itemView.findViewById<TextView>(R.id.item_unit2)
            unit2View.text = value.item.unit
            val leftDayView = itemView.findViewById<TextView>(R.id.item_left_day)
            leftDayView.text = "还剩${value.untilExpiration}天"
            // expirationType 1 and 3 show the tag with its own label on a red or yellow
            // background; any other value hides it. Hiding matters because recycled holders would
            // otherwise keep an earlier row's tag.
            when (value.expirationType) {
                1 -> {
                    itemView.findViewById<TextView>(R.id.item_tag).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.item_tag).text = "已过期"
                    itemView.findViewById<TextView>(R.id.item_tag).setBackgroundResource(R.color.tag_red)
                }
                3 -> {
                    itemView.findViewById<TextView>(R.id.item_tag).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.item_tag).text = "即将过期"
                    itemView.findViewById<TextView>(R.id.item_tag).setBackgroundResource(R.color.tag_yellow)
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.item_tag).visibility = View.GONE
                }
            }
        }
    }
}
