package com.jaltero.modules.productiontask

import android.support.v7.app.AlertDialog
import android.view.View

/**
 * The outsourcing row of ProcedureDetailActivity: 是 turns outsourcing of the procedure on (with the
 * supplier it has or was picked last), 否 turns it off and drops the supplier.
 */
internal class OutSourceStatusClick(private val activity: ProcedureDetailActivity) : (View) -> Unit {
    override fun invoke(v: View) {
        AlertDialog.Builder(activity)
                .setTitle("委外")
                .setItems(arrayOf("是", "否")) { _, which ->
                    val on = which == 0
                    if (!on) {
                        activity.supplierId = null
                        activity.supplierName = null
                    }
                    activity.worker.updateWorkOrderProcedureOutsourceInfo(activity.processingTask.id, activity.billId,
                            if (on) 1 else 0, activity.supplierId, activity.supplierName)
                }
                .show()
    }
}
