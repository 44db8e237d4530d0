/*
 * Holds the order rows for a list screen; setData either replaces or appends them. Each bind fills
 * one row and wires the row tap (action 1) and its button (action 2) to the callback passed in.
 * The status text is derived from orderStatus, the first pending approval step and receiveStatus.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatMoney
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.model.ProcurementListModel

/**
 * Rows of procurement orders: number, state, supplier, date, total (hidden without authority
 * 249). Tapping a row sends action 1 (open), its button action 2 (approve a step while in
 * approval, finish once approved).
 */
class ProcurementListAdapter(private val action: (ProcurementListModel, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Grows with each appended page and is cleared only by a non-append setData.
     */
    private val mData = ArrayList<ProcurementListModel>()

    /**
     * append false clears first. A null list then empties the rows, while a null list with append
     * true leaves them unchanged.
     */
    fun setData(list: List<ProcurementListModel>?, append: Boolean) {
        if (!append) mData.clear()
        if (list != null) mData.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = mData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.opt_list_item_procurement, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tvNumber).text = item.procurementOrderNumber
        view.findViewById<TextView>(R.id.tvStatus).text = statusText(item)
        view.findViewById<TextView>(R.id.tvSupplier).text = if (item.customerName.isNullOrBlank()) "未选择供应商" else item.customerName
        view.findViewById<TextView>(R.id.tvTime).text = item.createTime
        view.findViewById<TextView>(R.id.tvPrice).text =
                if (SystemConfigHelper.authorities.contains(249)) "￥${item.totalPrice.ncFormatMoney()}" else "-1"
        view.findViewById<Button>(R.id.btnAction).apply {
            // Example: state 1 shows "审核", state 2 shows "完成", and state 3 hides the button. Both
            // labels send action 2, and the callback decides what it means.
            visibility = if (item.orderStatus <= 2) View.VISIBLE else View.GONE
            text = if (item.orderStatus < 2) "审核" else "完成"
            setOnClickListener { action(item, 2) }
        }
        // Re-set on every bind, so a recycled row always acts on its current item.
        view.setOnClickListener { action(item, 1) }
    }

    /** The state as the detail header words it. */
    private fun statusText(item: ProcurementListModel): String = when (item.orderStatus) {
        // Names the first step whose status is 0: a step named X gives "待X". With no such step, or
        // no process, it falls back to "待采购单审核".
        0, 1 -> item.orderProcess?.nodes?.firstOrNull { it.status == 0 }?.let { "待${it.name ?: ""}" } ?: "待采购单审核"
        // Once the order is approved, the receive state picks the text; any value other than 1 or
        // 2 counts as not yet received.
        2 -> when (item.receiveStatus) {
            1 -> "收货中"
            2 -> "已收货待完成"
            else -> "已审核待收货"
        }
        3 -> "已完成"
        else -> "已作废"
    }
}
