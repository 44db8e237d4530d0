package com.jaltero.modules.productiontask.adapter

import android.view.View

/** A tap on a warehouse row hands that warehouse to the screen (the row's tag holds its position). */
class WorkshopWarehouseItemClickListener(private val holder: SelectWorkshopWarehouseAdapter.ItemViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.itemView.tag as? Int ?: return
        val adapter = holder.ownerAdapter<SelectWorkshopWarehouseAdapter>() ?: return
        adapter.listener.onItemClick(adapter.dataList[position].data)
    }
}
