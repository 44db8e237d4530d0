package com.jaltero.procedure.module.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.procedure.module.entities.AssignWorkParameter
import com.jaltero.procedure.module.entities.AssigneeStaffItem
import com.jaltero.procedure.module.entities.BillAssigneeStaff
import com.jaltero.procedure.module.entities.MachineItem
import com.jaltero.procedure.module.entities.StaffInGroup
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Dividing a procedure's tasks among staff with machines: the staff already on the procedure
 * (originStaffIds), the staff chosen (assigneeStaffList / selectedStaffIds), and the division sent.
 * Results come on the main thread.
 */
class AssignWorkWorker(val context: Context) {
    private val disposables = CompositeDisposable()

    var selectProcedureIds: MutableList<Long>? = null
    var workStaffs: ArrayList<BillAssigneeStaff>? = null
    var procedureId: Long? = null
    var workMachines: ArrayList<MachineItem>? = null

    var assigneeStaffsCallback: ((Boolean, String, List<AssigneeStaffItem>?) -> Unit)? = null
    var assignCallback: ((Boolean, String?) -> Unit)? = null

    val originStaffIds = mutableListOf<Long?>()
    val selectedStaffIds = mutableListOf<Long?>()
    val assigneeStaffList = mutableListOf<AssigneeStaffItem>()

    /** The row that asked for machines (-1: none). */
    var currentItemPosition = -1

    private fun <T> call(observable: Observable<DataResp<T>>, callback: (Boolean, String, T?) -> Unit) {
        observable.compose(RxSchedulers.io_main()).subscribe(object : ResultObserver<T>() {
            override fun onSuccess(data: T?) = callback(true, "", data)
            override fun onFailed(code: Int, msg: String) = callback(false, msg, null)
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        })
    }

    /** The staff already on the procedure, with their machines. */
    fun getAssigneeStaffsNew() = call(ApiManager.getApiService(context).getProcedureAssignees(procedureId ?: 0)) { success, msg, list ->
        assigneeStaffsCallback?.invoke(success, msg, list)
    }

    /** Takes the loaded staff as chosen (and as the ones already on the procedure). */
    fun addAssigneeList(list: List<AssigneeStaffItem>?) {
        list?.forEach {
            assigneeStaffList.add(it)
            selectedStaffIds.add(it.assigneeId)
            originStaffIds.add(it.assigneeId)
        }
    }

    /** Sends the division of the selected tasks among the chosen staff and their machines. */
    fun assign() {
        val param = AssignWorkParameter(procedureId, selectProcedureIds.orEmpty(),
                assigneeStaffList.map { AssignWorkParameter.Assignee(it.assigneeId, it.machineValues.orEmpty().map { m -> m.id }) })
        call(ApiManager.getApiService(context).assignProcedureTasks(param)) { success, msg, _ ->
            assignCallback?.invoke(success, msg)
        }
    }

    /** The staff the picker offers: the bill's work team if given, else the staff of the selected tasks. */
    fun loadStaffs(callback: (Boolean, String, List<StaffInGroup>?) -> Unit) {
        val team = workStaffs
        if (team != null) {
            callback(true, "", team.map { StaffInGroup(it.staffId, it.staffId, it.staffName) })
        } else {
            call(ApiManager.getApiService(context).getProcedureStaffs(selectProcedureIds?.joinToString(",")), callback)
        }
    }

    /** The machines the picker offers: the bill's machines if given, else the procedure's. */
    fun loadMachines(callback: (Boolean, String, List<MachineItem>?) -> Unit) {
        val machines = workMachines
        if (machines != null) callback(true, "", machines)
        else call(ApiManager.getApiService(context).getProcedureMachineItems(procedureId ?: 0), callback)
    }

    fun cancel() = disposables.clear()
}
