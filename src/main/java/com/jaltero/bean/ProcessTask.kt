package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.jaltero.modules.productiontask.entities.QcStandardItem
import com.jaltero.modules.productiontask.entities.WorkshopWarehouseBean

/** A procedure task of a production order (one procedure of its route). */
class ProcessTask(
        var id: Long = 0,
        var procedure: Procedure = Procedure()
) : Parcelable {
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

    override fun describeContents() = 0

    // the whole task travels as its JSON form
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProcessTask> = object : Parcelable.Creator<ProcessTask> {
            override fun createFromParcel(source: Parcel): ProcessTask = Gson().fromJson(source.readString(), ProcessTask::class.java)
            override fun newArray(size: Int): Array<ProcessTask?> = arrayOfNulls(size)
        }
    }
}
