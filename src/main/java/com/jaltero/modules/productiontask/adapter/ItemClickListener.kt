package com.jaltero.modules.productiontask.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

/** A tap on a tag row of MaterailEditTagAdapter picks or unpicks that tag (the row's tag holds its position). */
class ItemClickListener(private val holder: RecyclerView.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.itemView.tag as? Int ?: return
        holder.ownerAdapter<MaterailEditTagAdapter>()?.let {
            it.dataList[position].isSelected = !it.dataList[position].isSelected
            it.notifyDataSetChanged()
        }
    }
}
