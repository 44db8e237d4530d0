package com.jaltero.modules.productiontask.adapter

import android.view.View

/** A tap on a procedure row picks or unpicks it (the row's tag holds its position). */
class InvisibleProcedureItemClickListener(private val holder: SelectInVisibleProcedureAdapter.ItemViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.itemView.tag as? Int ?: return
        val adapter = holder.ownerAdapter<SelectInVisibleProcedureAdapter>() ?: return
        adapter.dataList[position].isSelected = !adapter.dataList[position].isSelected
        adapter.notifyItemChanged(position)
    }
}
