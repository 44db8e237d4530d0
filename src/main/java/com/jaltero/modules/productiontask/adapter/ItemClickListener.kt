package com.jaltero.modules.productiontask.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A tap on a row (the row's tag holds its position): a design drawing of the order's drawings tab
 * opens it; a tag row of MaterailEditTagAdapter is picked or unpicked.
 */
class ItemClickListener(private val holder: RecyclerView.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.itemView.tag as? Int ?: return
        holder.ownerAdapter<DesignDrawingsAdapter>()?.listener?.onItemClick(position)
        holder.ownerAdapter<MaterailEditTagAdapter>()?.let {
            it.dataList[position].isSelected = !it.dataList[position].isSelected
            it.notifyDataSetChanged()
        }
    }
}
