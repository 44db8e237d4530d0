package com.jaltero.modules.inventory

import android.content.DialogInterface
import com.jaltero.util.ToastUtil

/**
 * Confirms stopping a sales-out task: the task (batchId) is closed on the server, then the list
 * reloads; a failure shows the server's message.
 */
class DeleteOkListener(private val fragment: SalesOutFragment, private val batchId: Long) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.mWorker.deleteSalesOutTask(batchId) { success, msg ->
            if (fragment.activity == null || fragment.activity!!.isFinishing) return@deleteSalesOutTask
            if (success) fragment.refresh() else ToastUtil.show(fragment.context, msg)
        }
    }
}
