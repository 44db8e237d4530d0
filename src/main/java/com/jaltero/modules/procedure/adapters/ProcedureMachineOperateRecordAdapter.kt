/*
 * Shows machine operation log records in a RecyclerView, one row per ProcedureMachineLogItem.
 * Callers append records with addData or empty the list with clear, and both redraw the whole
 * list. On each bind the holder reads its item from the adapter's list and fills the status label
 * and colour, the operation time, the staff name and an optional comment row.
 */
package com.jaltero.modules.procedure.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaltero.bean.ProcedureMachineLogItem
import com.jaltero.newcorepro.R

import java.text.SimpleDateFormat
import java.util.Date

class ProcedureMachineOperateRecordAdapter(val context: Context) : RecyclerView.Adapter<ProcedureMachineOperateRecordAdapter.MachineOperateRecordViewHolder>() {

    /**
     * Only addData and clear change this list, and getItemCount and update both read it.
     */
    private val listData = ArrayList<ProcedureMachineLogItem>()

    /**
     * Appends rather than replaces, so passing the same records twice shows them twice; a null
     * list changes nothing and skips the redraw.
     */
    fun addData(list: List<ProcedureMachineLogItem>?) {
        list?.let {
            listData.addAll(it)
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

    /**
     * Inner so it can read the adapter's listData and context; the row is inflated with
     * attachToRoot false because RecyclerView attaches it itself.
     */
    inner class MachineOperateRecordViewHolder(root: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device_operate_record, root, false)) {

        fun update(position: Int) {
            val item = listData[position]
            // operateDate must be non-null, or binding throws. A null status and status values
            // outside 0..4 get an empty label.
            itemView.findViewById<TextView>(R.id.record_status_text).text = item.machineStatus?.let { logStatusText(it) } ?: ""
            // Colour is set in both branches because holders are reused and would otherwise keep a
            // previous row's red; a null status takes the first branch.
            if (item.machineStatus != 4) {
                itemView.findViewById<TextView>(R.id.record_status_text).setTextColor(ContextCompat.getColor(context, R.color.primary_text1))
            } else {
                itemView.findViewById<TextView>(R.id.record_status_text).setTextColor(ContextCompat.getColor(context, com.jaltero.inventory.R.color.text_red))
            }
            // operateDate is read as epoch milliseconds and shown to the minute in the device's
            // default time zone.
            itemView.findViewById<TextView>(R.id.record_time_text).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(item.operateDate!!))
            itemView.findViewById<TextView>(R.id.record_operator_text).text = item.staffName
            // Visibility is set in both branches for the same reuse reason; a null, empty or
            // whitespace-only comment hides the row.
            if (item.comment.isNullOrBlank()) {
                itemView.findViewById<TextView>(R.id.record_info_text).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.record_info_text).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.record_info_text).text = item.comment
            }
        }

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
