/*
 * Lists CanSelectWorkshopWarehouseBean rows by the name in their data field, reusing the
 * machine-item layout with a done icon on selected rows. The adapter owns a mutable list:
 * clearData empties it, and setData appends to it and redraws. Each holder fastens a
 * WorkshopWarehouseItemClickListener, which maps taps to items through the position tag. An
 * OnItemClickListener can be stored to report the chosen WorkshopWarehouseBean.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaltero.modules.productiontask.entities.CanSelectWorkshopWarehouseBean
import com.jaltero.modules.productiontask.entities.WorkshopWarehouseBean
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.selecte_available_machine_item.view.*

class SelectWorkshopWarehouseAdapter(val context: Context) :
    RecyclerView.Adapter<SelectWorkshopWarehouseAdapter.ItemViewHolder>() {

    var dataList: MutableList<CanSelectWorkshopWarehouseBean> = mutableListOf()

    // lateinit, so it must be set through setOnItemClickListener before anything reads it, or an
    // UninitializedPropertyAccessException is thrown.
    lateinit var listener: OnItemClickListener

    inner class ItemViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout
                .selecte_available_machine_item, parent, false)
        ) {
        init {
            // One listener per holder. Because holders are recycled, the tapped row is found from
            // the tag written in update.
            itemView.setOnClickListener(WorkshopWarehouseItemClickListener(this))
        }

        fun update(position: Int) {
            val item = dataList[position]
            itemView.itemName.text = item.data.name
            // Written on every bind so the tag always matches the row currently shown.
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

    fun setData(data: List<CanSelectWorkshopWarehouseBean>) {
        // New items follow any already held. Loading the same data twice without clearData shows
        // each entry twice.
        this.dataList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        // Gives no notify of its own, so pair it with setData or another notify call before the
        // list is drawn again.
        this.dataList.clear()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(itemBean: WorkshopWarehouseBean)
    }

}
