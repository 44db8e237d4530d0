package com.jaltero.modules.productiontask.adapter

import android.view.View
import android.widget.CheckBox

/** Ticking a drawing's box (edit mode) marks it selected and tells the screen whether all are ticked now. */
class ShowCheckClickListener(private val holder: ShowDesignDrawingsAdapter.ItemViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val position = v.tag as? Int ?: return
        val adapter = holder.ownerAdapter<ShowDesignDrawingsAdapter>() ?: return
        adapter.dataList[position].isSelected = (v as CheckBox).isChecked
        adapter.listener.onCheckStatusChange(adapter.dataList.all { it.isSelected })
    }
}
