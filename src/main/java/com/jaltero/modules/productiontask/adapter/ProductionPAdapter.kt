/*
 * Shows the work-order products linked to a sales order. setData replaces the rows. setOrderId
 * stores the sales order's number, which is shown on every row but only appears at the next bind,
 * so it should be set before setData. Binding counts finished procedures and maps the state string
 * to a ProductionState for its label and colors. A tap hands the row's info and position to
 * onItemClick.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.modules.order.ProductionProgressFragment.ProductionState
import com.jaltero.modules.productiontask.entities.WorkOrderInfo
import com.jaltero.newcorepro.R

/**
 * The production progress of a sales order: a row per product of a linked work order (number,
 * state, product, procedures done); a tap hands the row and its position to onItemClick.
 */
class ProductionPAdapter(val context: Context, val onItemClick: (WorkOrderInfo, Int) -> Unit) :
        RecyclerView.Adapter<ProductionPAdapter.Holder>() {
    private val mListData = ArrayList<WorkOrderInfo>()
    private var orderNumber: String? = null

    inner class Holder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.production_progress_item, parent, false))

    fun setOrderId(orderNumber: String?) {
        this.orderNumber = orderNumber
    }

    fun setData(list: MutableList<WorkOrderInfo>) {
        mListData.clear()
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun getItemCount() = mListData.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = mListData[position]
        // A null task list counts as empty, giving "0/0".
        val tasks = info.productItem.productTaskList ?: emptyList()
        holder.itemView.findViewById<TextView>(R.id.tvNumber).text = info.workOrderNumber
        holder.itemView.findViewById<TextView>(R.id.tvOrder).text = "销售订单：${orderNumber ?: ""}"
        holder.itemView.findViewById<TextView>(R.id.tvProduct).text = "${info.productItem.item.name ?: ""}（${info.productItem.item.unit}）"
        // A procedure counts as done once produced reaches planned, e.g. 5/5, 3/5 and 0/0 give
        // "已完成工序：2/3".
        holder.itemView.findViewById<TextView>(R.id.tvProgress).text =
                "已完成工序：${tasks.count { it.producedNum >= it.ideallyNum }}/${tasks.size}"
        // Matched by enum constant name. An unknown or null state gives an empty label, dark text
        // and a transparent background.
        val state = ProductionState.values().firstOrNull { it.name == info.state }
        holder.itemView.findViewById<TextView>(R.id.tvState).apply {
            text = state?.text ?: ""
            setTextColor(Color.parseColor(state?.textColor ?: "#FF333333"))
            setBackgroundColor(Color.parseColor(state?.background ?: "#00000000"))
        }
        holder.itemView.setOnClickListener { onItemClick(info, position) }
    }
}
