package com.jaltero.bean

import com.jaltero.modules.productiontask.entities.QcStandardItem
import com.jaltero.modules.productiontask.entities.WorkshopWarehouseBean
import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator

/** A procedure task of a production order (one procedure of its route). */
class ProcessTask(
        var id: Long = 0,
        var procedure: Procedure = Procedure()
) : JsonParcelable() {
    // the procedure's plan as ProcedureDetailActivity shows and edits it
    var type: Int = 0
    var assigneesInfo: MutableList<AssigneeInfoBean> = mutableListOf()
    var need_qc: Int = 0
    var qc_assignee_type: Int = 0
    var qc_assignees: List<Assignee> = listOf()
    var qcPlan: QcPlan = QcPlan()
    var qcStandard: QcStandardItem = QcStandardItem()
    var plan_start_time: String? = null
    var plan_end_time: String? = null
    var default_warehouse: WorkshopWarehouseBean? = null
    var snWorkReportType: Int = 0
    var outsourcing: Int = 0
    var supplier: CustomerItem? = null
    var jbkAmoun: String? = null
    // a dispatched task's products and technical requirements (DispatchDetailActivity)
    var productions: List<Production> = listOf()
    var comments: String? = null

    companion object {
        @JvmField
        val CREATOR = jsonCreator(ProcessTask::class.java)
    }
}
