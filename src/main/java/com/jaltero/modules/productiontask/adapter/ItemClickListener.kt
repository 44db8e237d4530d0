package com.jaltero.modules.productiontask.adapter

import android.view.View

/** A tap on a design drawing of the order's drawings tab opens it (the row's tag holds its position). */
class ItemClickListener(private val holder: DesignDrawingsAdapter.ItemViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.itemView.tag as? Int ?: return
        holder.ownerAdapter<DesignDrawingsAdapter>()?.listener?.onItemClick(position)
    }
}
