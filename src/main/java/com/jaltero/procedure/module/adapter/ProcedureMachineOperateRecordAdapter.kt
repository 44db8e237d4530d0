/*
 * Lists machine operation log entries, one row per ProcedureMachineLogItem, in a RecyclerView.
 * addData appends a non-null list and clear empties it, and each notifies the adapter so that
 * getItemCount and binding read the same listData. Binding fills the status, time, operator and
 * comment views, and hides the comment view when there is nothing to show.
 */
package com.jaltero.procedure.module.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaltero.procedure.R
import com.jaltero.procedure.module.entities.ProcedureMachineLogItem

import java.text.SimpleDateFormat
import java.util.Date

class ProcedureMachineOperateRecordAdapter(val context: Context) : RecyclerView.Adapter<ProcedureMachineOperateRecordAdapter.MachineOperateRecordViewHolder>() {

    private val listData = arrayListOf<ProcedureMachineLogItem>()

    fun addData(list: List<ProcedureMachineLogItem>?) {
        if (list != null) {
            listData.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        listData.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineOperateRecordViewHolder {
        return MachineOperateRecordViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: MachineOperateRecordViewHolder, position: Int) {
        holder.update(position)
    }

    inner class MachineOperateRecordViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_device_operate_record, parent, false)) {
        fun update(position: Int) {
            val item = listData[position]
            // A null machineStatus shows empty text. Status
            // 4 is also shown in red.
            itemView.findViewById<TextView>(R.id.record_status_text).text = item.machineStatus?.let { logStatusText(it) } ?: ""
            // Status 4 uses text_red. Every other status, and null, resets the color to
            // primary_text1, so a recycled row does not stay red.
            if (item.machineStatus != null && item.machineStatus!! == 4) {
                itemView.findViewById<TextView>(R.id.record_status_text).setTextColor(ContextCompat.getColor(context, R.color.text_red))
            } else {
                itemView.findViewById<TextView>(R.id.record_status_text).setTextColor(ContextCompat.getColor(context, R.color.primary_text1))
            }
            // operateDate must be non-null or the !! throws. Date reads it as epoch milliseconds,
            // and it is shown to the minute in the default time zone.
            itemView.findViewById<TextView>(R.id.record_time_text).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(item.operateDate!!))
            itemView.findViewById<TextView>(R.id.record_operator_text).text = item.staffName
            // A null, empty or whitespace-only comment hides the view. Visibility is set in both
            // branches because holders are recycled.
            if (item.comment == null || item.comment!!.isBlank()) {
                itemView.findViewById<TextView>(R.id.record_info_text).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.record_info_text).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.record_info_text).text = item.comment
            }
        }

        /**
         * Codes 0 to 4 map to fixed labels. Any other code gives an empty string, so it displays
         * the same as a null status.
         */
        private fun logStatusText(status: Int): String {
            return when (status) {
                0 -> "停机"
                1 -> "调机"
                2 -> "生产"
                3 -> "暂停"
                4 -> "故障"
                else -> ""
            }
        }
    }
}
