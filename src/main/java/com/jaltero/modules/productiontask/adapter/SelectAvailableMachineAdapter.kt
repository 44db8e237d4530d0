/*
 * Shows a list of CanSelectMachineItem rows in a RecyclerView, each with its name and a done icon
 * while it is selected. setData swaps in a whole new list and redraws. Each holder fastens one
 * AvailableMachineItemClickListener, which works out which item was tapped from the position
 * stored in the row's tag.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaltero.modules.productiontask.entities.CanSelectMachineItem
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.selecte_available_machine_item.view.*

class SelectAvailableMachineAdapter(val context: Context) :
    RecyclerView.Adapter<SelectAvailableMachineAdapter.ItemViewHolder>() {

    // Replaced wholesale by setData rather than changed in place, so it starts as an empty
    // read-only list.
    var dataList = emptyList<CanSelectMachineItem>()

    inner class ItemViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout
                    .selecte_available_machine_item, parent, false)
        ) {
        init {
            // The listener is made once per holder. Holders are reused for other rows, so the row
            // position is read from the tag at click time rather than captured here.
            itemView.setOnClickListener(AvailableMachineItemClickListener(this))
        }

        fun update(position: Int) {
            val item = dataList[position]
            itemView.itemName.text = item.sourceData.name
            // The click listener relies on this tag, so it must be set on every bind to follow the
            // row now shown.
            itemView.tag = position
            itemView.icDone.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.update(position)
    }

    fun setData(data: List<CanSelectMachineItem>) {
        // The caller's list is kept as it is, not copied.
        dataList = data
        notifyDataSetChanged()
    }

}
