/*
 * Handles a click on a procedure row's person entry by asking the adapter's listener to open the
 * machine selection dialog for that assignee, procedure and process task.
 */
package com.jaltero.modules.productiontask.adapter

import android.view.View
import com.jaltero.bean.AssigneeInfoBean
import com.jaltero.bean.MachineItem
import com.jaltero.util.ToastUtil

internal class ChargePersonClickListener(val machineValues: List<MachineItem>?, val assignee: AssigneeInfoBean, val holder: ProcedureAdapter.ProcedureHolder, val procedureId: Long, val processTaskId: Long) : View.OnClickListener {


    override fun onClick(v: View?) {
        // Outsourced rows (value 1) get a toast instead and no dialog is opened.
        if (holder.outsourcing != 1) {
            holder.adapter.listener.showMachineDialog(machineValues ?: listOf(), procedureId, assignee.assigneeId, processTaskId)
        } else {
            ToastUtil.show(holder.adapter.context, "委外不可选择设备")
        }
    }

}
