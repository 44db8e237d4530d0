package com.jaltero.modules.productiontask

import android.support.v7.app.AlertDialog
import android.view.View

/** The SN row of ProcedureDetailActivity: 是/否 turns SN work-reporting of the procedure on or off. */
internal class SnLayoutClick(private val activity: ProcedureDetailActivity) : (View) -> Unit {
    override fun invoke(v: View) {
        AlertDialog.Builder(activity)
                .setTitle("SN报工")
                .setItems(arrayOf("是", "否")) { _, which ->
                    activity.worker.changeSnStatus(activity.processingTask.id, if (which == 0) 1 else 0)
                }
                .show()
    }
}
