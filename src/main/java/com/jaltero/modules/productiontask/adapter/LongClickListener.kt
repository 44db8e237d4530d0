package com.jaltero.modules.productiontask.adapter

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.jaltero.modules.productiontask.EditTagActivity
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil

/**
 * A long press on a tag row of EditTagActivity asks to delete the tag (the row's view tag holds
 * its id) from the bill the screen was opened for; once deleted, the screen reloads the bill.
 */
class LongClickListener(private val holder: EditTagAdapter.ItemViewHolder) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val activity = v.context as? Activity ?: return false
        val tagId = holder.itemView.tag as? Long ?: return false
        val name = holder.itemView.findViewById<TextView>(R.id.tvProcedureName).text
        AlertDialog.Builder(activity)
                .setMessage("确定删除标签 [$name] ？")
                .setPositiveButton("确定") { _, _ ->
                    val billId = activity.intent.getLongExtra("billId", 0)
                    ProductionProcedureWorker(activity).deleteTag(billId, 6, "[$tagId]") { ok, msg, _ ->
                        if (ok) {
                            (activity as? EditTagActivity)?.refresh()
                        } else {
                            ToastUtil.show(activity, msg)
                        }
                    }
                }
                .setNegativeButton("取消", null)
                .show()
        return true
    }
}
