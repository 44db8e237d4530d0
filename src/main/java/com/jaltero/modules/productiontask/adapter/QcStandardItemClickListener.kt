package com.jaltero.modules.productiontask.adapter

import android.view.View

/** A tap on a QC standard row hands that standard to the screen (the row's tag holds its position). */
class QcStandardItemClickListener(private val holder: SelectQcStandardAdapter.ItemViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.itemView.tag as? Int ?: return
        val adapter = holder.ownerAdapter<SelectQcStandardAdapter>() ?: return
        adapter.listener.onItemClick(adapter.dataList[position].sourceData)
    }
}
