/*
 * Shows operation log entries, each with an operator, a time formatted by formatMMddHHmm and a
 * detail text built from its sub-entries. append adds a page at the end and notifies only the
 * inserted range, while replace swaps the whole list. The view holder joins each sub-entry's type,
 * description and properties into one SpannableStringBuilder and shortens both long descriptions
 * and long joined text.
 */
package com.jaltero.modules.order.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jaltero.ncbase.extensions.append
import com.jaltero.modules.order.entities.OperationLogBean
import com.jaltero.newcorepro.R
import com.jaltero.util.formatMMddHHmm
import kotlinx.android.synthetic.main.item_operation_log.view.*

class OperationLogAdapter(val ctx: Context) : RecyclerView.Adapter<OperationLogAdapter.OperationLogViewHolder>() {

    private val operationLogs = mutableListOf<OperationLogBean>()
    // A null list is ignored and triggers no notify.
    fun append(newList: List<OperationLogBean>?) {
        if (newList != null) {
            // The inserted range starts at the old size; with 10 rows and 5 new ones, positions 10
            // to 14 are notified.
            val lastIdx = operationLogs.size
            operationLogs.addAll(newList)
            notifyItemRangeInserted(lastIdx, newList.size)
        }
    }

    fun replace(newList: List<OperationLogBean>?) {
        operationLogs.clear()
        if (newList != null) {
            operationLogs += newList
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperationLogViewHolder {
        return OperationLogViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return operationLogs.size
    }

    override fun onBindViewHolder(holder: OperationLogViewHolder, position: Int) {
        holder.update(operationLogs[position])
    }

    inner class OperationLogViewHolder(val parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_operation_log, parent, false)) {
        fun update(log: OperationLogBean) {
            itemView.operator.text = log.operator
            itemView.operationTime.text = formatMMddHHmm(log.operationTime)
            val spannableString = SpannableStringBuilder()
            log.operationLogs.forEach {
                // it.desc 可能超过 30
                val desc = if (it.desc.length > 30) it.desc.replaceRange(29, it.desc.length, "...").toString() else it.desc
                spannableString.append(it.type, desc, it.properties)
            }
            // Text of 180 or more characters keeps its first 179 plus "...", so a 180-character
            // result becomes 182 characters long.
            if (spannableString.length >= 180) {
                    // 超过180字符时截断
                    spannableString.replace(179, spannableString.length, "...")
            }
            itemView.operationDetail.text = spannableString
        }
    }
}
