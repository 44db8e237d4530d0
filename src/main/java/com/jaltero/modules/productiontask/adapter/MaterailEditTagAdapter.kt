/*
 * Lists selectable tags and shows a check icon on the selected ones, keeping its own mutable copy
 * of the rows. setData replaces the contents and setAddTag inserts one tag; both redraw the whole
 * list. Each row stores its position in the view tag for the click listener that is attached once,
 * when the holder is created.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.modules.productiontask.entities.CanSelectedTag
import com.jaltero.newcorepro.R

class MaterailEditTagAdapter(val context: Context) : RecyclerView.Adapter<MaterailEditTagAdapter.ItemViewHolder>() {


    var dataList = mutableListOf<CanSelectedTag>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = ItemViewHolder(parent)

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.update(position)
    }

    fun setData(dataList: List<CanSelectedTag>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        this.notifyDataSetChanged()
    }

    fun setAddTag(tag: CanSelectedTag) {
        // Inserts at index 1 so the first entry stays in place. The list must already hold at
        // least one tag, or add throws IndexOutOfBoundsException.
        this.dataList.add(1, tag)
        this.notifyDataSetChanged()
    }


    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.select_invisible_procedure_item, parent, false)) {

        init {
            itemView.setOnClickListener(ItemClickListener(this))
        }

        fun update(position: Int) {
            val cannSelectedTag = dataList[position]
            val procedureTag = cannSelectedTag.tag
            itemView.findViewById<TextView>(R.id.tvProcedureName).text = procedureTag.name
            // Reset on every bind because holders are reused for other positions.
            itemView.tag = position
            itemView.findViewById<ImageView>(R.id.icSelectedIcon).visibility = if (cannSelectedTag.isSelected) View.VISIBLE else View.GONE
        }

    }

}
