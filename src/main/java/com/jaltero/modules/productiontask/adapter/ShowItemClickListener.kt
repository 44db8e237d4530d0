package com.jaltero.modules.productiontask.adapter

import android.view.View

/** A tap on a drawing of the drawings screen opens it (the row's tag holds its position). */
class ShowItemClickListener(private val holder: ShowDesignDrawingsAdapter.ItemViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.itemView.tag as? Int ?: return
        holder.ownerAdapter<ShowDesignDrawingsAdapter>()?.listener?.onItemClick(position)
    }
}
