package com.minovia.orderprocurement.view

import android.content.Context
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.LinearLayout
import com.minovia.orderprocurement.R

/**
 * The approval dialog of a step (titled by the step's name): an optional remark, then "通过"
 * (flag 1) or "驳回" (flag 0); the choice and remark go to the callback.
 */
class AuditDialog(private val context: Context, private val title: String) {

    fun show(callback: (flag: Int, reason: String) -> Unit): AlertDialog {
        val reason = EditText(context).apply {
            id = R.id.etAuditReason
            hint = "审核意见（选填）"
            minLines = 2
        }
        val content = LinearLayout(context).apply {
            val padding = (20 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, 0)
            addView(reason, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        return AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton("通过") { _, _ -> callback(1, reason.text.toString()) }
                .setNegativeButton("驳回") { _, _ -> callback(0, reason.text.toString()) }
                .setNeutralButton("取消", null)
                .show()
    }
}
