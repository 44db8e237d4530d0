/*
 * Shows the staff that tasks are divided to, one row each with the names of their machines. The
 * host passes in the list and the ids of the origin staff, and registers callbacks for adding
 * machines and deleting staff. Deleting happens inside the adapter: it removes the row from its
 * own list and then tells the host which staff member went.
 */
package com.jaltero.procedure.module.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.procedure.R
import com.jaltero.procedure.module.entities.AssigneeStaffItem

/**
 * The staff tasks are divided to, each with its machines: a row adds machines, and staff not
 * already on the procedure (origin staff) can be removed.
 */
class DivideWorkAdapter(private val context: Context) : RecyclerView.Adapter<DivideWorkAdapter.StaffHolder>() {
    private val data = ArrayList<AssigneeStaffItem>()
    /**
     * Assignee ids whose rows hide the delete button; set it before binding, since rows already
     * bound keep their visibility until they are bound again.
     */
    private var originStaffIds: List<Long?> = emptyList()
    private var onAddMachine: ((Int) -> Unit)? = null
    private var onDeleteStaff: ((AssigneeStaffItem) -> Unit)? = null

    /**
     * Copies the list into the adapter's own list; a null list leaves the adapter empty.
     */
    fun setData(list: List<AssigneeStaffItem>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun setOriginStaffIds(ids: List<Long?>) {
        originStaffIds = ids
    }

    fun setOnAddMachineClick(listener: (Int) -> Unit) {
        onAddMachine = listener
    }

    fun setOnDeletStaffClick(listener: (AssigneeStaffItem) -> Unit) {
        onDeleteStaff = listener
    }

    /**
     * Gives null instead of throwing when the position is out of range.
     */
    fun getItemBean(position: Int): AssigneeStaffItem? = data.getOrNull(position)

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            StaffHolder(LayoutInflater.from(context).inflate(R.layout.pd_item_divide_work, parent, false))

    override fun onBindViewHolder(holder: StaffHolder, position: Int) {
        val item = data[position]
        holder.itemView.findViewById<TextView>(R.id.tvStaffName).text = item.assigneeName
        holder.itemView.findViewById<TextView>(R.id.tvMachines).text =
                item.machineValues.orEmpty().joinToString("、") { it.name ?: "" }.ifEmpty { "未选择设备" }
        // Reads adapterPosition when the click happens rather than the bound position, so a tap
        // still reports the right row after other rows have been removed.
        holder.itemView.findViewById<View>(R.id.tvAddMachine).setOnClickListener { onAddMachine?.invoke(holder.adapterPosition) }
        val delete = holder.itemView.findViewById<View>(R.id.ivDeleteStaff)
        delete.visibility = if (originStaffIds.contains(item.assigneeId)) View.GONE else View.VISIBLE
        // The item is removed by reference and the list is refreshed before the callback runs, so
        // the callback already sees the shortened list.
        delete.setOnClickListener {
            data.remove(item)
            notifyDataSetChanged()
            onDeleteStaff?.invoke(item)
        }
    }

    class StaffHolder(view: View) : RecyclerView.ViewHolder(view)
}
