package com.jaltero.modules.productiontask.adapter

import android.view.View

/** A tap on a machine row ticks or unticks it (the row's tag holds its position). */
class AvailableMachineItemClickListener(private val holder: SelectAvailableMachineAdapter.ItemViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = holder.itemView.tag as? Int ?: return
        val adapter = holder.ownerAdapter<SelectAvailableMachineAdapter>() ?: return
        adapter.dataList[position].isSelected = !adapter.dataList[position].isSelected
        adapter.notifyItemChanged(position)
    }
}
