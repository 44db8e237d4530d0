/*
 * Wraps the production-task server calls for one screen context. Each method turns its arguments
 * into a request on the service from ApiManager.getApiService, applies RxSchedulers.io_main(), and
 * subscribes a ResultObserver whose onSuccess or onFailed is passed on as a (success, message,
 * data) triple. Most methods take that callback as an argument. changeTime, changeSnStatus,
 * changeQcStatus, updateWorkOrderProcedureOutsourceInfo and changeWarehouse instead report through
 * mutable callback properties, which are read when the answer arrives. Every subscription's
 * Disposable goes into one shared CompositeDisposable, so unBind cancels all requests still in
 * flight. The dispatch methods reshape a map of StaffGroupItem per processing task into nested QC,
 * assignee and machine lists.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.google.gson.Gson
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.BillDetail
import com.jaltero.bean.MachineItem
import com.jaltero.bean.StaffGroupItem
import com.jaltero.bean.Tag
import com.jaltero.modules.productiontask.AddMaterialActivity
import com.jaltero.modules.productiontask.entities.CustomProductionInfo
import com.jaltero.modules.productiontask.entities.DispatchMachineParam
import com.jaltero.modules.productiontask.entities.ReDispatchMachineParam
import com.jaltero.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the Context used to obtain the API service and, in addMaterials, to reach the calling
 * screen and show toasts. It is a var, so replacing it changes the context that later requests and
 * results use.
 */
class ProductionProcedureWorker(var context: Context) {

    /**
     * Collects the Disposable of each request as its observer subscribes. unBind clears it, which
     * disposes every pending request but leaves the container usable for later calls.
     */
    private val disposables = CompositeDisposable()

    /**
     * 分配
     */
    fun dispatchBill(
        billId: Long,
        mStaffGroupMap: HashMap<Long, StaffGroupItem>,
        dispachCallback: ((Boolean, String, Any?) -> Unit),
        isRedespatch: Boolean
    ) {
        // Builds a single request holding one DistributeItem per map entry. The map key becomes
        // processingTaskId, so each processing task appears at most once. An empty map still sends
        // a request with an empty distribution list.
        val dispatchMachineParam = DispatchMachineParam().apply {
            this.billId = billId
            this.ptDistributeParams = mutableListOf<DispatchMachineParam.DistributeItem>().apply {
                mStaffGroupMap.entries
                    .forEach { entry ->
                        DispatchMachineParam.DistributeItem().let {
                            it.processingTaskId = entry.key
                            it.outsourcing = entry.value.outsourcing
                            // A null qcStaffs list yields an empty QC list rather than null. Every
                            // QC assignee takes the group's qcType.
                            it.qcAssigneeParams =
                                mutableListOf<DispatchMachineParam.DistributeItem.AssignItem>().apply {
                                    entry.value.qcStaffs?.forEach { assign ->
                                        add(
                                            DispatchMachineParam.DistributeItem.AssignItem().apply {
                                                assigneeId = assign.id
                                                type = entry.value.qcType
                                            }

                                        )
                                    }

                                }

                            // Adds one MachineItem per assignee: assigneeId is converted with
                            // toLong(), and machine ids are copied from machineValues, or left
                            // empty when that is null. Example: an assignee with machines 5 and 8
                            // becomes machineIds [5, 8] with the group's productionType.
                            it.assigneeMachineParams =
                                mutableListOf<DispatchMachineParam.DistributeItem.MachineItem>().apply {
                                    entry.value.assigneeInfobeans?.forEach { assigneeInfobean ->
                                        add(DispatchMachineParam.DistributeItem.MachineItem().apply {
                                            assigneeId = assigneeInfobean.assigneeId.toLong()
                                            machineIds = mutableListOf<Long>().apply {
                                                assigneeInfobean.machineValues?.forEach { add(it.id) }
                                            }
                                            type = entry.value.productionType
                                        })
                                    }
                                }
                            add(it)
                        }
                    }
            }
        }
        // The whole distribution goes out in one dispatchTasks request, so the server receives all
        // tasks together. redispatchBill instead sends one request per task.
        ApiManager.getApiService(context).dispatchTasks(dispatchMachineParam)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    dispachCallback.invoke(true, "", data)
                }

                override fun onFailed(code: Int, msg: String) {
                    dispachCallback.invoke(false, msg, null)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })

    }

    /**
     * 分配
     */
    fun redispatchBill(
        billId: Long,
        mStaffGroupMap: HashMap<Long, StaffGroupItem>,
        dispachCallback: ((Boolean, String, Any?) -> Unit),
        isRedespatch: Boolean
    ) {
        // Builds a separate ReDispatchMachineParam for each map entry. Each carries its task's
        // qcType and productionType at the top level as well as inside every assignee item.
        val params = mStaffGroupMap.entries
                .map { entry -> ReDispatchMachineParam().apply {
                    processingTaskId = entry.key
                    outsourcing = entry.value.outsourcing
                    qcType = entry.value.qcType
                    type = entry.value.productionType
                    qcAssigneeParams =
                        mutableListOf<ReDispatchMachineParam.QcAssigeeItem>().apply {
                            entry.value.qcStaffs?.forEach { assign ->
                                add(ReDispatchMachineParam.QcAssigeeItem().apply {
                                    assigneeId = assign.id
                                    type = entry.value.qcType
                                })
                            }

                        }

                    assigneeMachineParams =
                        mutableListOf<ReDispatchMachineParam.AssigneeMachineItem>().apply {
                            entry.value.assigneeInfobeans?.forEach { info ->
                                add(ReDispatchMachineParam.AssigneeMachineItem().apply {
                                    assigneeId = info.assigneeId.toLong()
                                    machineIds = mutableListOf<Long>().apply {
                                        info.machineValues?.forEach { add(it.id) }
                                    }
                                    type = entry.value.productionType
                                })
                            }
                        }
                } }
            .ifEmpty { listOf(ReDispatchMachineParam()) }
        // With an empty map, ifEmpty substitutes one default ReDispatchMachineParam, so one
        // request is still sent and the callback can still fire. pending counts the answers still
        // awaited, and failMsg keeps the first failure message.
        var pending = params.size
        var failMsg: String? = null
        // Every request is sent at once without waiting for the previous one, so answers may
        // arrive in any order. The outcome depends only on the count and on the first failure
        // seen.
        params.forEach { param ->
        ApiManager.getApiService(context).reDispatchTasks(param)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    // Only the answer that brings pending to zero invokes the callback, and it
                    // reports success only if no earlier answer failed. Example with three tasks
                    // where the second fails with "busy": pending goes 3→2, then 2→1 with failMsg
                    // "busy", then 1→0, and the callback gets (false, "busy", null). When all
                    // succeed, the data passed is that of the last answer.
                    if (--pending == 0) dispachCallback.invoke(failMsg == null, failMsg ?: "", if (failMsg == null) data else null)
                }

                override fun onFailed(code: Int, msg: String) {
                    // Later failures keep the first message.
                    if (failMsg == null) failMsg = msg
                    if (--pending == 0) dispachCallback.invoke(false, failMsg ?: msg, null)
                }

                override fun onSubscribe(d: Disposable) {
                    // If unBind disposes these subscriptions before every answer arrives, pending
                    // does not reach zero and dispachCallback is not called.
                    disposables.add(d)
                }
            })
        }

    }

    //重新分配
    fun redistributeBill(
        changeInfo: StaffGroupItem,
        processingTaskId: Long,
        callback: ((Boolean, String, Any?) -> Unit)
    ) {
        // Builds the same per-task request shape as one entry of redispatchBill, but for a single
        // changed group whose task id is passed separately. It is sent as one reDispatchTasks
        // call.
        val dispatchMachineParam = ReDispatchMachineParam().apply {
            this.processingTaskId = processingTaskId
            this.outsourcing = changeInfo.outsourcing
            this.qcType = changeInfo.qcType
            this.type = changeInfo.productionType
            this.qcAssigneeParams =
                mutableListOf<ReDispatchMachineParam.QcAssigeeItem>().apply {
                    changeInfo.qcStaffs?.forEach {
                        add(ReDispatchMachineParam.QcAssigeeItem().apply {
                            assigneeId = it.id
                            type = changeInfo.qcType
                        })
                    }
                }
            this.assigneeMachineParams =
                mutableListOf<ReDispatchMachineParam.AssigneeMachineItem>().apply {
                    changeInfo.assigneeInfobeans?.forEach {
                        add(ReDispatchMachineParam.AssigneeMachineItem().apply {
                            assigneeId = it.assigneeId.toLong()
                            machineIds = mutableListOf<Long>().apply {
                                // This inner it is a machine value and shadows the assignee it of
                                // the enclosing loop.
                                it.machineValues?.forEach { add(it.id) }
                            }
                            type = changeInfo.productionType
                        })
                    }
                }
        }

        ApiManager.getApiService(context).reDispatchTasks(dispatchMachineParam)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    callback.invoke(true, "", data)
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.invoke(false, msg, null)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    /**
     * 获取机器
     *
     * @param callback
     * @param procedureId
     */
    fun getMachine(
        procedureId: Long,
        selectedMachines: List<MachineItem> = listOf(),
        callback: ((Boolean, String, List<MachineItem>?) -> Unit)
    ) {
        // Before the callback runs, setDefaultStatus marks each returned machine in place, so the
        // caller receives the list with checked flags already set.
        ApiManager.getApiService(context).getMachines(procedureId)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<List<MachineItem>>() {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(data: List<MachineItem>?) {
                    callback?.apply {
                        setDefaultStatus(data, selectedMachines)
                        callback.invoke(true, "", data)

                    }
                }

                override fun onFailed(code: Int, msg: String) {
                    callback?.invoke(false, msg, null)
                }
            })
    }

    fun getAvailableMachine(
        procedureId: Long,
        procedureSetId: Long?,
        selectedMachines: List<MachineItem> = listOf(),
        callback: ((Boolean, String, List<MachineItem>?) -> Unit)
    ) {
        // Same flow as getMachine but against getAvailableMachines. procedureSetId may be null and
        // is passed through as given.
        ApiManager.getApiService(context).getAvailableMachines(procedureId, procedureSetId)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<List<MachineItem>>() {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(data: List<MachineItem>?) {
                    callback?.apply {
                        setDefaultStatus(data, selectedMachines)
                        callback.invoke(true, "", data)

                    }
                }

                override fun onFailed(code: Int, msg: String) {
                    callback?.invoke(false, msg, null)
                }
            })
    }

    /**
     * Sets each item of data checked exactly when its id appears among selectedMachines, and
     * clears the flag on all others, so marks from a previous load do not survive. Example:
     * selected ids [3, 7] and data ids [1, 3, 5] give false, true, false; the selected id 7 has no
     * match and is ignored. Null data does nothing. The id list is scanned once per item.
     */
    fun setDefaultStatus(
        data: List<MachineItem>?,
        selectedMachines: List<MachineItem>
    ) {
        var ids = mutableListOf<Long>().apply {
            selectedMachines.forEach { add(it.id) }
        }
        data?.forEach { item -> item.isChecked = (selectedMachines?.let { ids.contains(item.id) } == true) }
    }

    /**
     * 加载单据信息
     *
     */
    fun loadBillData(
        billId: Long,
        callback: ((Boolean, String, BillDetail?) -> Unit)
    ) {
        // Requests the bill detail for billId with the fixed second argument 1. The detail may be
        // null on success and is handed on as is.
        ApiManager.getApiService(context).billDetail(billId, 1)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<BillDetail?>() {
                override fun onSuccess(data: BillDetail?) {
                    callback.invoke(true, "", data)
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.invoke(false, msg, null)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    //编辑物料
    fun editBillAssemble(
        assembleId: Long,
        quantity: Double,
        tags: String,
        procedureId: Long,
        callback: (Boolean, String, Any?) -> Unit
    ) {
        // All four values go to the server unchanged. tags travels as one string, so joining
        // several tags is up to the caller.
        ApiManager.getApiService(context).editBillAssemble(assembleId, quantity, tags, procedureId)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    callback.invoke(true, "", data)
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.invoke(false, msg, null)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    // 添加物料
    fun addBillAssemble(
        billId: Long,
        selectedMaterials: List<CustomProductionInfo>,
        procedureId: Long,
        callback: (Boolean, String, Any?) -> Unit
    ) {
        // Drops materials whose source id is blank. A null id passes this test, because
        // null?.isBlank() is not true, and is sent as an empty string. Example: ids "12", "" and
        // null give entries "12" and "" in that order. tags is always an empty list, and every
        // entry shares procedureId.
        val data = mutableListOf<AddMaterialParam>().apply {
            selectedMaterials.forEach {
                if (it.sourceData.id?.isBlank() == true) return@forEach
                add(
                    AddMaterialParam(
                        it.sourceData.id ?: "",
                        it.quantity,
                        emptyList(),
                        procedureId
                    )
                )
            }
        }

        // Gson names the JSON keys after AddMaterialParam's properties, so renaming them changes
        // the request body. An empty selection is still sent, as the string [].
        val params: String = Gson().toJson(data)
        ApiManager.getApiService(context).addBillAssemble(billId, params)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    callback.invoke(true, "", data)
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.invoke(false, msg, null)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    /**
     * 添加物料 from AddMaterialActivity's list: the same request as addBillAssemble (a null id is
     * sent as 0). done runs when the answer comes; then on success that screen closes with
     * RESULT_OK, and a failure shows its message.
     */
    fun addMaterials(procedureId: Long?, billId: Long?, selectedMaterials: List<CustomProductionInfo>, done: () -> Unit) {
        // done runs first on every outcome, before the success or failure handling.
        addBillAssemble(billId ?: 0, selectedMaterials, procedureId ?: 0) { success, msg, _ ->
            done()
            // On success nothing happens unless context is an AddMaterialActivity. On failure, the
            // server's message is shown as a toast using the same context.
            if (success) (context as? AddMaterialActivity)?.back() else ToastUtil.show(context, msg)
        }
    }

    //删除物料
    fun deleteBillAssemble(
        assembleId: Long,
        callback: (Boolean, String, Any?) -> Unit
    ) {
        // Deletes one assembled material by its id and forwards the result unchanged.
        ApiManager.getApiService(context).deleteBillAssemble(assembleId)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    callback.invoke(true, "", data)
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.invoke(false, msg, null)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    //删除标签
    fun deleteTag(
        billId: Long,
        type: Int,
        tags: String,
        callback: (Boolean, String, Any?) -> Unit
    ) {
        // billId, type and the tags string go to the server unchanged, in the same order that
        // createTag uses.
        ApiManager.getApiService(context).deleteTags(billId, type, tags)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    callback.invoke(true, "", data)
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.invoke(false, msg, null)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    fun createTag(
        billId: Long,
        type: Int,
        tags: String,
        callback: (Boolean, String, Any?) -> Unit
    ) {
        // Same flow as deleteTag, but against createTags.
        ApiManager.getApiService(context).createTags(billId, type, tags)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    callback.invoke(true, "", data)
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.invoke(false, msg, null)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    fun getFilterAttributes(callback: ((Boolean, String?, List<Tag>?) -> Unit)) {
        // Asks for tags of the fixed kind 6. Success reports a null message instead of the empty
        // string other methods use, which the String? in the callback type allows.
        ApiManager.getApiService(context).tags(6)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<List<Tag>?>() {
                override fun onSuccess(data: List<Tag>?) {
                    callback.invoke(true, null, data)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.invoke(false, msg, null)
                }
            })
    }

    /**
     * Read when the changeTime answer arrives, not when the call is made; while it is null the
     * result is dropped. A failure passes "" rather than null as data.
     */
    var mChangeTimeCallback: ((Boolean, String, Any?) -> Unit)? = null

    //更新工序计划时间
    fun changeTime(
        id: Long,
        wipId: Long,
        procedureId: Long,
        planStartTime: Long,
        planEndTime: Long
    ) {
        // Passes the plan times to the server unchanged and reports the outcome only through
        // mChangeTimeCallback.
        ApiManager.getApiService(context)
            .changeProcedurePlanTime(id, wipId, procedureId, planStartTime, planEndTime)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    mChangeTimeCallback?.invoke(true, "", data)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailed(code: Int, msg: String) {
                    mChangeTimeCallback?.invoke(false, msg, "")
                }
            })
    }

    /**
     * Receives the Int returned by updateSnStatus. A null result and a failure both arrive as -1,
     * so only the Boolean tells them apart.
     */
    var mChangeSnCallback: ((Boolean, String, Int) -> Unit)? = null

    /**
     * 改变sn状态
     */
    fun changeSnStatus(workOrderProcedureId: Long, snWorkReport: Int) {
        // snWorkReport is sent unchanged. This method returns nothing itself, so mChangeSnCallback
        // must be set first to learn the outcome.
        ApiManager.getApiService(context).updateSnStatus(workOrderProcedureId, snWorkReport)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Int?>() {
                override fun onSuccess(data: Int?) {
                    mChangeSnCallback?.invoke(true, "", data ?: -1)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailed(code: Int, msg: String) {
                    mChangeSnCallback?.invoke(false, msg, -1)
                }
            })
    }

    /**
     * Must be set before calling changeQcStatus to receive its result. A failure passes "" as
     * data.
     */
    var mChangeQcStatusCallback: ((Boolean, String, Any?) -> Unit)? = null

    /**
     * 改变工序质检状态
     */
    fun changeQcStatus(
        workOrderProcedureId: Long,
        needQc: Int,
        qcPlanId: Long,
        qcStandardId: Long,
        qcAssignees: List<Long>,
        qcAssigneeScopeType: Int
    ) {
        // qcAssignees is serialized by Gson as a JSON array string. For example, [4, 9] becomes
        // "[4,9]" and an empty list becomes "[]".
        ApiManager.getApiService(context).changeQcStatus(
            workOrderProcedureId,
            needQc,
            qcPlanId,
            qcStandardId,
            Gson().toJson(qcAssignees),
            qcAssigneeScopeType
        ).compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any>() {
                override fun onSuccess(o: Any?) {
                    mChangeQcStatusCallback?.invoke(true, "", o)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailed(code: Int, msg: String) {
                    mChangeQcStatusCallback?.invoke(false, msg, "")
                }
            })
    }

    /**
     * Gets the Int from the outsourcing update, or -1 on failure or a null result.
     */
    var mChangeOutSourceCallback: ((Boolean, String, Int) -> Unit)? = null

    /**
     *更改生产属性
     */
    fun updateWorkOrderProcedureOutsourceInfo(
        workOrderProcedureId: Long, //工单工序id
        workOrderId: Long,
        outsourcing: Int, //是否外协
        supplierId: Long?,//供应商id
        supplierName: String?//供应商名称
    ) {
        // supplierId and supplierName are nullable and forwarded as given, together with the
        // outsourcing flag.
        ApiManager.getApiService(context)
            .updateWorkOrderProcedureOutsourceInfo(
                workOrderProcedureId,
                workOrderId,
                outsourcing,
                supplierId,
                supplierName
            )
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Int>() {
                override fun onSuccess(data: Int?) {
                    mChangeOutSourceCallback?.invoke(true, "", data ?: -1)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailed(code: Int, msg: String) {
                    mChangeOutSourceCallback?.invoke(false, msg, -1)
                }
            })
    }

    fun deleteMaterialTask(
        workOrderId: Long,
        callback: (Boolean, String, Any?) -> Unit
    ) {
        // Deletes by work order id. On failure the data slot carries "" rather than null.
        ApiManager.getApiService(context).deleteMaterialTask(workOrderId)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    callback.invoke(true, "", data)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.invoke(false, msg, "")
                }
            })
    }

    /**
     * Read when the changeWarehouse answer arrives; while it is null the result is dropped.
     */
    var mChangeWarehouseCallback: ((Boolean, String, Any?) -> Unit)? = null

    // 修改车间仓库
    fun changeWarehouse(
        warehouseId: Long,
        workOrderProcedureId: Long //工单工序计划id
    ) {
        // The service takes workOrderProcedureId first, the reverse of this method's parameter
        // order.
        ApiManager.getApiService(context).changeWorkshopWarehouse(workOrderProcedureId, warehouseId)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    mChangeWarehouseCallback?.invoke(true, "", data)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailed(code: Int, msg: String) {
                    mChangeWarehouseCallback?.invoke(false, msg, "")
                }
            })
    }

    fun bind() {

    }

    /**
     * Call this when the owning screen goes away. clear disposes every pending request, so their
     * callbacks, including the counted ones of redispatchBill, stop. The worker can still issue
     * new requests afterwards.
     */
    fun unBind() {
        disposables.clear()
    }

    /**
     * One entry of the addBillAssemble JSON array. Its property names are the JSON keys that Gson
     * writes.
     */
    data class AddMaterialParam(
        val materialId: String,
        val materialQuanty: Double,
        val tags: List<String>,
        val procedureId: Long
    )
}
