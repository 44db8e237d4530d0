/*
 * Lists CustomProcedureTask entries by procedure name for selection. Each bind writes the row
 * position into the view tag and reflects the item's isSelected flag.
 * InvisibleProcedureItemClickListener, attached once per holder, reads that tag when a row is
 * tapped. setData replaces the whole list and redraws it.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaltero.modules.productiontask.entities.CustomProcedureTask
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.select_invisible_procedure_item.view.*

class SelectInVisibleProcedureAdapter(val context: Context) :
    RecyclerView.Adapter<SelectInVisibleProcedureAdapter.ItemViewHolder>() {

    // Starts empty, so nothing is drawn until setData is called.
    var dataList = emptyList<CustomProcedureTask>()

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ItemViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.select_invisible_procedure_item,
                parent,
                false
            )
        ) {
        init {
            // Because holders are recycled, the listener must find its row through the tag, not
            // through a position held at creation.
            itemView.setOnClickListener(InvisibleProcedureItemClickListener(this))
        }

        fun update(position: Int) {
            val item = dataList[position]
            itemView.tvProcedureName.text = item.soreData.procedure.procedureName
            itemView.tag = position
            // Setting the view's selected state lets state-based drawables in the row layout show
            // the choice as well as the icon.
            itemView.isSelected = item.isSelected
            // INVISIBLE rather than GONE keeps the icon's space, so the name does not shift when
            // selection changes.
            itemView.icSelectedIcon.visibility = if (item.isSelected) View.VISIBLE else View
                .INVISIBLE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.update(position)
    }

    fun setData(dataList: List<CustomProcedureTask>) {
        // Assigns the passed list itself. Later changes the caller makes to it show up after the
        // next redraw.
        this.dataList = dataList
        notifyDataSetChanged()
    }

}
