package com.jaltero.procedure.module.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.procedure.module.entities.ProcedureDetailNewBean
import com.jaltero.procedure.module.entities.ProcessTaskHistoryItem
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal

/** A procedure task's work reports (list, report, delete), its procedure's guidance, its materials and WIP. Results come on the main thread. */
class ProcessTaskWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private val api get() = ApiManager.getApiService(context)

    private fun <T> call(observable: Observable<DataResp<T>>, callback: (Boolean, String, T?) -> Unit) {
        observable.compose(RxSchedulers.io_main()).subscribe(object : ResultObserver<T>() {
            override fun onSuccess(data: T?) = callback(true, "", data)
            override fun onFailed(code: Int, msg: String) = callback(false, msg, null)
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        })
    }

    /** The work reports of the procedure task. */
    fun loadHistory(worPtId: Long, callback: (Boolean, String, List<ProcessTaskHistoryItem>?) -> Unit) =
            call(api.getJobBookings(worPtId), callback)

    /** Reports qualified and defective quantities of the procedure task (of that work order and product). */
    fun report(worPtId: Long, workOrderNumberId: Long?, itemId: Long?, itemSkuId: Long?, qualified: BigDecimal,
               defective: BigDecimal, comments: String, callback: (Boolean, String) -> Unit) =
            call(api.addJobBooking(worPtId, workOrderNumberId, itemId, itemSkuId, qualified, defective, comments)) { success, msg, _ ->
                callback(success, msg)
            }

    /** Deletes a work report. */
    fun delete(id: Long, callback: (Boolean, String) -> Unit) =
            call(api.deleteJobBooking(id)) { success, msg, _ -> callback(success, msg) }

    /** The work order's procedure (guidance). */
    fun loadProcedure(worProcedureId: Long, callback: (Boolean, String, ProcedureDetailNewBean?) -> Unit) =
            call(api.getWorkOrderProcedure(worProcedureId), callback)

    /** One procedure task of a product. */
    fun loadTask(productsPSectionId: Long, callback: (Boolean, String, com.jaltero.procedure.module.entities.ProcedureTaskItem?) -> Unit) =
            call(api.getProcedureProduct(productsPSectionId), callback)

    /** The machines working on the procedure task. */
    fun loadMachines(productsPSectionId: Long, callback: (Boolean, String, List<com.jaltero.procedure.module.entities.ProcedureMachineItem>?) -> Unit) =
            call(api.getProcessMachines(productsPSectionId), callback)

    /** Sets a machine's status (0 stop, 1 debug, 2 produce, 3 pause, 4 fault). */
    fun setMachineStatus(machineId: Long, status: Int, callback: (Boolean, String) -> Unit) =
            call(api.updateMachineStatus(machineId, status)) { success, msg, _ -> callback(success, msg) }

    /** Picks or returns materials or WIP (the materials panel). */
    fun operateMaterial(parameter: com.jaltero.procedure.module.entities.OperateParameter, callback: (Boolean, String) -> Unit) =
            call(api.operateProcedureMaterial(parameter)) { success, msg, _ -> callback(success, msg) }

    /** The WIP of the product at a procedure that the task can pick. */
    fun loadPickWips(itemId: String?, procedureId: Long?, taskId: Long?, callback: (Boolean, String, List<com.jaltero.procedure.module.entities.Wip4ProcedureBean>?) -> Unit) =
            call(api.getPickWips(itemId, procedureId, taskId), callback)

    /** The WIP the task holds, to return. */
    fun loadReturnWips(taskId: Long, callback: (Boolean, String, List<com.jaltero.procedure.module.entities.Wip4ProcedureBean>?) -> Unit) =
            call(api.getReturnWips(taskId), callback)

    /** One page (20) of the procedures to pick WIP from, by name. */
    fun loadWipProcedures(search: String, page: Int, callback: (Boolean, String, List<com.jaltero.procedure.module.entities.ProcedureBean>?) -> Unit) =
            call(api.getWipProcedures(search.takeIf { it.isNotBlank() }, page, 20), callback)

    fun cancel() = disposables.clear()
}
