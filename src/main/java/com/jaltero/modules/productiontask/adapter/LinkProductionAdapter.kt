/*
 * Lists production orders with a checkbox each; setData replaces the list and addData appends to
 * it. The two id lists are taken by reference through their setters, so the caller reads the picks
 * straight from the list it passed as selectIds. A row shows ticked when its id is in either list,
 * but only ids outside selectedIds can be toggled.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.jaltero.modules.productiontask.entities.ProductionBean
import com.jaltero.newcorepro.R

/**
 * The production orders to link: a tap ticks or unticks one (its id in the shared selectIds);
 * orders already linked to the sales order (selectedIds) show ticked and cannot be changed.
 */
class LinkProductionAdapter(val context: Context) : RecyclerView.Adapter<LinkProductionAdapter.Holder>() {
    private val mListData = ArrayList<ProductionBean>()
    /**
     * Shared with the caller, not copied. Ticks made here appear in the caller's list, and a later
     * setSelectIds changes which list is edited.
     */
    private var selectIds: ArrayList<Long> = ArrayList()
    private var selectedIds: ArrayList<Long> = ArrayList()

    inner class Holder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.link_production_item, parent, false))

    fun setSelectIds(ids: ArrayList<Long>) {
        selectIds = ids
    }

    fun setSelectedIds(ids: ArrayList<Long>) {
        selectedIds = ids
    }

    fun getMListData(): List<ProductionBean> = mListData

    fun setData(list: List<ProductionBean>?) {
        mListData.clear()
        mListData.addAll(list ?: emptyList())
        notifyDataSetChanged()
    }

    fun addData(list: List<ProductionBean>) {
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun getItemCount() = mListData.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = mListData[position]
        // Fixed when the row is bound: the click listener uses this value, so a change to
        // selectedIds takes effect only after the row is bound again.
        val linked = selectedIds.contains(item.id)
        holder.itemView.findViewById<TextView>(R.id.tvNumber).text = item.number
        holder.itemView.findViewById<TextView>(R.id.tvDueDate).text = "计划完成：${item.dueDate ?: ""}"
        holder.itemView.findViewById<CheckBox>(R.id.cbLink).apply {
            isEnabled = !linked
            // An id found in both lists shows ticked and disabled, because being linked takes
            // precedence.
            isChecked = linked || selectIds.contains(item.id)
        }
        holder.itemView.setOnClickListener {
            if (!linked) {
                // remove returns false when the id was absent, so one tap adds the id and the next
                // tap removes it.
                if (!selectIds.remove(item.id)) selectIds.add(item.id)
                notifyItemChanged(position)
            }
        }
    }
}
