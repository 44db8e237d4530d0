package com.minovia.orderprocurement.procurement.ui.view

import android.support.v7.app.AlertDialog
import android.view.View

/**
 * The header's tag button: lists the order's tags. (The app's procurement API has no call that
 * changes tags, so they are shown, not edited.)
 */
class EditTagClickListener(private val header: ProcurementDetailHeader) : View.OnClickListener {
    override fun onClick(v: View) {
        val tags = header.mDetail?.tags?.map { it.name ?: "" }.orEmpty()
        AlertDialog.Builder(v.context)
                .setTitle("标签")
                .apply { if (tags.isEmpty()) setMessage("无标签") else setItems(tags.toTypedArray(), null) }
                .setPositiveButton("确定", null)
                .show()
    }
}
