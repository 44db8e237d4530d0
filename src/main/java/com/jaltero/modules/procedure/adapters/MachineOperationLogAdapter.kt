/*
 * Shows machine operation log entries, one row per MachineDetailLog with its operator, operation
 * time and log text. The rows come from mListData: setData replaces it, addData appends to it and
 * clear empties it. On each bind, the holder reads the entry at the bound position and fills its
 * three text views.
 */
package com.jaltero.modules.procedure.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.jaltero.modules.procedure.entities.MachineDetailLog
import com.jaltero.newcorepro.R

class MachineOperationLogAdapter(val context: Context) : RecyclerView.Adapter<MachineOperationLogAdapter.MachineOperationLogAdapterViewHolder>() {
    private val mListData = mutableListOf<MachineDetailLog>()

    fun setData(list: List<MachineDetailLog>?) {
        // A null list is ignored, so the current rows stay in place.
        list?: return
        mListData.clear()
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends without removing duplicates, for example when adding further pages, and redraws the
     * whole list instead of only the new range.
     */
    fun addData(list: List<MachineDetailLog>){
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Empties the data without calling notifyDataSetChanged, so the RecyclerView is not told of
     * the change here.
     */
    fun clear(){
        mListData.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineOperationLogAdapterViewHolder {
        return MachineOperationLogAdapterViewHolder(parent)
    }

    override fun getItemCount(): Int = mListData.size

    override fun onBindViewHolder(holder: MachineOperationLogAdapterViewHolder, position: Int) {
        holder.update(position)
    }

    inner class MachineOperationLogAdapterViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.machine_operation_log_item,parent,false)
    ) {
        private lateinit var itemValue : MachineDetailLog


        /**
         * The views are found by id on every bind rather than cached in the holder.
         */
        fun update(position: Int) {
            itemValue = mListData[position]

            val name : TextView = itemView.findViewById(R.id.tvName)
            name.text = itemValue.operator

            val time : TextView = itemView.findViewById(R.id.tvTime)
            time.text = itemValue.operationTime

            val operationLog : TextView = itemView.findViewById(R.id.tvLog)
            operationLog.text = itemValue.operationLog

        }
    }
}
