/*
 * Lists the machines of a procedure task, each with its status and a clock for how long that
 * status has held. It offers one button per status the machine could switch to, plus row and
 * record links, all routed to one listener. The host keeps the adapter's data and calls
 * setNewestTime on the holders in mVHlists to advance each clock from the time the list loaded.
 */
package com.jaltero.procedure.module.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jaltero.procedure.R
import com.jaltero.procedure.module.entities.ProcedureMachineItem

/**
 * The machines of a procedure task: name, status and how long it has held (continueTime plus the
 * seconds since the list loaded, from setNewestTime), a button for each other status (none while
 * the machine's IoT module has it, status 2), and a link to its records.
 */
class ProcessMachineAdapter : RecyclerView.Adapter<ProcessMachineAdapter.MachineViewHolder>() {

    interface OnClickItemButtonListener {
        fun onItemButtonClick(machineId: Long, newStatus: Int)
        fun onItemClick(machineId: Long, entryRecords: Long?, lateCount: Int, processNames: String?)
        fun onLookMoreRecord(machineId: Long, lateCount: Int)
    }

    companion object {
        /**
         * The order matches machineStatus codes 0 to 4 and the order of the holder's buttons.
         */
        val STATUS_TEXT = arrayOf("停机", "调机", "生产", "暂停", "故障")
    }

    var data: MutableList<ProcedureMachineItem>? = null
        private set
    /** The holders made, for the countdown to refresh their times. */
    val mVHlists = mutableListOf<MachineViewHolder>()
    private var listener: OnClickItemButtonListener? = null

    fun setMOnClickButtonListener(listener: OnClickItemButtonListener) {
        this.listener = listener
    }

    fun setData(list: MutableList<ProcedureMachineItem>) {
        data = list
        notifyDataSetChanged()
    }

    /**
     * Registers each new holder for the countdown.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MachineViewHolder(parent).also { mVHlists.add(it) }

    override fun getItemCount() = data?.size ?: 0

    override fun onBindViewHolder(holder: MachineViewHolder, position: Int) = holder.bind(data!![position])

    inner class MachineViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.pd_item_process_machine, parent, false)) {
        private var item: ProcedureMachineItem? = null
        // A button's index in this list is the status it switches to.
        private val buttons = listOf(R.id.btnMachineStop, R.id.btnMachineDebug, R.id.btnMachineProduce,
                R.id.btnMachinePause, R.id.btnMachineFault).map { itemView.findViewById<Button>(it) }

        init {
            // Clicks read the current item, so listeners set once here still act on whatever
            // machine the holder is rebound to.
            buttons.forEachIndexed { status, button ->
                button.setOnClickListener { item?.machineId?.let { listener?.onItemButtonClick(it, status) } }
            }
            // The row click passes no entry records, a late count of 0 and no process names.
            itemView.setOnClickListener { item?.machineId?.let { listener?.onItemClick(it, null, 0, null) } }
            itemView.findViewById<View>(R.id.tvLookMoreRecord).setOnClickListener {
                item?.machineId?.let { listener?.onLookMoreRecord(it, 0) }
            }
        }

        fun bind(machine: ProcedureMachineItem) {
            item = machine
            itemView.findViewById<TextView>(R.id.tvProcessMachineName).text = machine.machineName
            // A null status maps to -1, and getOrNull then gives empty text.
            itemView.findViewById<TextView>(R.id.tvProcessMachineStatus).text = STATUS_TEXT.getOrNull(machine.machineStatus ?: -1) ?: ""
            buttons.forEachIndexed { status, button ->
                button.visibility = if (machine.status != 2 && status != machine.machineStatus) View.VISIBLE else View.GONE
            }
            // Restarts the clock from continueTime alone on each bind.
            setNewestTime(0)
        }

        /** Shows the time held, seconds seconds after the list loaded. */
        fun setNewestTime(seconds: Long) {
            // A null continueTime counts as 0; for example 3725 + 0 seconds shows 1:02:05.
            val total = (item?.continueTime ?: 0) + seconds
            itemView.findViewById<TextView>(R.id.tvProcessMachineTime).text =
                    "%d:%02d:%02d".format(total / 3600, total / 60 % 60, total % 60)
        }
    }
}
