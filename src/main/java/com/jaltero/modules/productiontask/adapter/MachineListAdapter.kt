/*
 * Shows a checkable list of machines. setData swaps in the whole list and the assignee id, then
 * redraws every row. Each row's checkbox writes its state straight back into the MachineItem, so
 * the selection lives in the items of the list the caller passed, not in a separate copy kept by
 * the adapter.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.jaltero.bean.MachineItem
import com.jaltero.newcorepro.R

class MachineListAdapter(val context: Context) : RecyclerView.Adapter<MachineListAdapter.MachineListViewHolder>() {

    var datalist = listOf<MachineItem>()
    var assigneeId = -1L




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachineListViewHolder {
        return MachineListViewHolder(parent)
    }

    fun setData(datalist: List<MachineItem>, assigneeId: Long) {
        this.datalist = datalist
        this.assigneeId = assigneeId
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    override fun onBindViewHolder(holder: MachineListViewHolder, position: Int) {
        holder.update(position)
    }

    inner class MachineListViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.machine_item, parent, false)) {

        fun update(position: Int) {
            val item = datalist[position]
            itemView.findViewById<TextView>(R.id.tvMachineName).text=item.name
            // The checked state is read from the item on every bind, so a reused row view shows
            // this item's value rather than the value of the row it last displayed.
            itemView.findViewById<CheckBox>(R.id.checkboxMachine).isChecked=item.isChecked
            // The listener is replaced on each bind so that it closes over the item now shown in
            // this row.
            itemView.findViewById<CheckBox>(R.id.checkboxMachine).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    item.isChecked=itemView?.findViewById<CheckBox>(R.id.checkboxMachine)?.isChecked?:false
                    try {
                        notifyDataSetChanged()
                    } catch (e: Exception) {
                    }
                }
            })


        }

    }

}
