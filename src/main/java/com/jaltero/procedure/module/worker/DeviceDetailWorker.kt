package com.jaltero.procedure.module.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.ProcedureMachineLogItem
import com.jaltero.procedure.module.entities.AutoProduceSpeedBean
import com.jaltero.procedure.module.entities.MachineOrderInfo
import com.jaltero.procedure.module.entities.MachineTaskEntity
import com.jaltero.procedure.module.entities.ModuleMachineDetailBean
import com.jaltero.procedure.module.entities.ProcedureDetailNewBean
import com.jaltero.procedure.module.entities.ProcedureMachineItem
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The live detail of one machine (and its IoT module) and the task it works on: loads, status
 * changes, task switch, automatic work reporting. Results come on the main thread, to the
 * callbacks set by the screen.
 */
class DeviceDetailWorker(val context: Context) {
    private val disposables = CompositeDisposable()

    private var machineId: Long? = null
    private var moduleId: String? = null

    /** The task the machine works on (null: none). */
    @get:JvmName("currentTask")
    var currentTaskInfo: MachineTaskEntity? = null

    /** The machine as last loaded. */
    @get:JvmName("machine")
    var machineDetail: ProcedureMachineItem? = null

    /** The machine's module as last loaded. */
    @get:JvmName("module")
    var moduleDetail: ModuleMachineDetailBean? = null

    var machineDetailCb: ((Boolean, String, ProcedureMachineItem?) -> Unit)? = null
    var moduleDetailCb: ((Boolean, String, ModuleMachineDetailBean?) -> Unit)? = null
    var processStatisticCb: ((Boolean, String, AutoProduceSpeedBean?) -> Unit)? = null
    var qualifiedStatisticCb: ((Boolean, String, AutoProduceSpeedBean?) -> Unit)? = null
    var usedStatisticCb: ((Boolean, String, AutoProduceSpeedBean?) -> Unit)? = null

    fun getCurrentTaskInfo() = currentTaskInfo
    fun getMachineDetail() = machineDetail
    fun getModuleDetail() = moduleDetail

    fun initParam(machineId: Long?, moduleId: String?, currentTask: MachineTaskEntity?) {
        this.machineId = machineId
        this.moduleId = moduleId
        currentTaskInfo = currentTask
    }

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

    /** The module; kept as moduleDetail and handed to moduleDetailCb. */
    fun getModuleMachineDetail() {
        call(api.getIotModule(moduleId ?: "")) { success, msg, data ->
            if (success) moduleDetail = data
            moduleDetailCb?.invoke(success, msg, data)
        }
    }

    /** The machine's status; kept as machineDetail and handed to machineDetailCb. */
    fun getDetailMachineStatus() {
        call(api.getProcedureMachine(machineId ?: 0)) { success, msg, data ->
            if (success) machineDetail = data
            machineDetailCb?.invoke(success, msg, data)
        }
    }

    /** The current task's procedure (first-article check). */
    fun getProcedureDetail(callback: (Boolean, String, ProcedureDetailNewBean?) -> Unit) {
        call(api.getWorkOrderProcedure(currentTaskInfo?.worProcedureId ?: 0), callback)
    }

    fun getAutoProduceSpeed() = statistic(0, processStatisticCb)
    fun getQualifiedStatistic() = statistic(1, qualifiedStatisticCb)
    fun getUsedStatistic() = statistic(2, usedStatisticCb)

    private fun statistic(type: Int, callback: ((Boolean, String, AutoProduceSpeedBean?) -> Unit)?) {
        call(api.getMachineStatistics(machineId ?: 0, type)) { success, msg, data ->
            callback?.invoke(success, msg, data?.firstOrNull())
        }
    }

    /** The tasks waiting on the machine in the procedure. */
    fun getDeviceWaitProduceList(machineId: Long, procedureId: Long, callback: (Boolean, String, List<MachineOrderInfo>?) -> Unit) {
        call(api.getMachineTasks(machineId, procedureId), callback)
    }

    /** Sets the machine's status, then reloads it (machineDetailCb). */
    fun updateMachineStatus(status: Int) {
        call(api.updateLiveMachineStatus(machineId ?: 0, status)) { success, msg, _ ->
            if (success) getDetailMachineStatus() else machineDetailCb?.invoke(false, msg, null)
        }
    }

    /** Makes the task the machine's current one (here and on the server); if the server refuses, the previous task is current again and onFailed redraws it. */
    fun updateTaskInfo(task: MachineTaskEntity?, onFailed: (() -> Unit)? = null) {
        val previous = currentTaskInfo
        currentTaskInfo = task
        if (task != null) call(api.updateMachineTask(machineId ?: 0, task.worPtId)) { success, msg, _ ->
            if (!success) {
                machineDetailCb?.invoke(false, msg, null)
                if (currentTaskInfo === task) {
                    currentTaskInfo = previous
                    onFailed?.invoke()
                }
            }
        }
    }

    /** Turns the module's automatic work reporting on or off, at the frequency (0 = 30 min, 1 = 1 h, 2 = 2 h). */
    fun enableAutoProcess(enable: Boolean, frequency: Int, callback: (Boolean, String) -> Unit) {
        call(api.enableAutoJbk(moduleId ?: "", if (enable) 1 else 0, frequency)) { success, msg, data ->
            if (success) moduleDetail = data
            callback(success, msg)
        }
    }

    /** One page of the machine's status changes during the task. */
    fun getOperateRecords(machineId: Long, worPtId: Long, page: Int, callback: (Boolean, String, List<ProcedureMachineLogItem>?) -> Unit) {
        call(api.getMachineLogs(machineId, worPtId, page * PAGE_SIZE, PAGE_SIZE), callback)
    }

    fun cancel() = disposables.clear()

    companion object {
        const val PAGE_SIZE = 20
    }
}
