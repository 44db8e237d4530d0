/*
 * Shows Tag names in a RecyclerView list; setData swaps in a new list and refreshes every row.
 * Each row's view tag holds its Tag id, and long presses go to a LongClickListener built with the
 * holder. setOnDeleteListener stores a callback that takes a Long.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.jaltero.bean.Tag
import com.jaltero.newcorepro.R

class EditTagAdapter(val context: Context) : RecyclerView.Adapter<EditTagAdapter.ItemViewHolder>() {
    var dataList: List<Tag> = emptyList()

    /**
     * Reading this before setOnDeleteListener has run throws UninitializedPropertyAccessException.
     */
    private lateinit var deleteListener: (Long) -> Unit

    inner class ItemViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.select_invisible_procedure_item, parent, false)) {

        init {
            this.itemView.setOnLongClickListener(LongClickListener(this))
        }

        fun update(position: Int) {
            val itemData = dataList[position]

            itemView.findViewById<TextView>(R.id.tvProcedureName).text = itemData.name

            // The Tag id goes on the view tag, rather than the row position, so the id stays tied
            // to the view.
            itemView.tag = itemData.id
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.update(position)
    }

    fun setData(dataList: List<Tag>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    fun setOnDeleteListener(listener: (Long) -> Unit) {
        this.deleteListener = listener

    }
}
