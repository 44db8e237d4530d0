/*
 * Lists a procedure's machines page by page. Each page is either added to the rows or replaces
 * them, depending on its page number. A row shows the machine's status, its current task with
 * reported and total quantities, and how many tasks wait. A tap hands the bound machine to
 * mListener.
 */
package com.jaltero.procedure.module.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.procedure.R
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.module.entities.MachineTaskInfo
import com.jaltero.procedure.module.entities.MachineTaskSet

/** The machines of a procedure: name, status, the task it works on and how many wait; a tap opens the machine. */
class ProcedureMachinesAdapter(private val context: Context) : RecyclerView.Adapter<ProcedureMachinesAdapter.MachineHolder>() {

    interface OnAdapterActionListener {
        fun onItemClick(value: MachineTaskInfo)
    }

    /**
     * Set by the host; a tap does nothing while it is null.
     */
    var mListener: OnAdapterActionListener? = null
    private val machines = ArrayList<MachineTaskInfo>()

    /** Page 0 replaces the rows, later pages add theirs. */
    fun setData(set: MachineTaskSet) {
        if (set.page == 0) machines.clear()
        machines.addAll(set.machines)
        notifyDataSetChanged()
    }

    override fun getItemCount() = machines.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MachineHolder(LayoutInflater.from(context).inflate(R.layout.pd_item_procedure_machine, parent, false))

    override fun onBindViewHolder(holder: MachineHolder, position: Int) {
        val machine = machines[position]
        val task = machine.currentWorPt
        holder.itemView.findViewById<TextView>(R.id.tvMachineName).text = machine.machineName
        // Codes 0 to 4 map to status words; null or any other code shows empty text.
        holder.itemView.findViewById<TextView>(R.id.tvMachineStatus).text = when (machine.machineStatus) {
            0 -> "停机"
            1 -> "调机"
            2 -> "生产"
            3 -> "暂停"
            4 -> "故障"
            else -> ""
        }
        // With a current task, shows its work order number, two spaces, then reported/total as
        // formatted by formatDecimal; without one, it shows a fixed text.
        holder.itemView.findViewById<TextView>(R.id.tvMachineTask).text =
                if (task == null) "暂无任务" else "${task.workOrderNumber}  ${formatDecimal(task.jbkQuantity)}/${formatDecimal(task.totalQuantity)}"
        holder.itemView.findViewById<TextView>(R.id.tvMachinePending).text = "待生产 ${machine.pendingWorPtSize}"
        // The listener is set again on every bind, so a tap reports the machine bound last.
        holder.itemView.setOnClickListener { mListener?.onItemClick(machine) }
    }

    class MachineHolder(view: android.view.View) : RecyclerView.ViewHolder(view)
}
