/*
 * Loads a work order's returnable materials, turns them into a flat list of display rows, and
 * submits the chosen rows back as a return request. getMaterial fetches the data and passes it
 * through formatData, and the caller receives the result through onGetMaterialCallback.
 * returnMaterial sorts rows into two groups by materialType and reports the outcome through
 * onReturnCallback. Both requests add their subscriptions to one shared CompositeDisposable, which
 * cancel clears. The callbacks must be set before a request is started, or its result is silently
 * dropped.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.productiontask.entities.PlanMaterialBean
import com.jaltero.modules.productiontask.entities.ReturnMaterialItemBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class ReturnMaterialWorker(val context: Context) {
    /**
     * Holds the subscriptions of every request still in flight, so that cancel can dispose them
     * all together.
     */
    private val compositeDisposable = CompositeDisposable()

    fun initParam() {

    }

    /**
     * 获取回料信息及回调接口
     */
    var onGetMaterialCallback: ((Boolean, String, List<ReturnMaterialItemBean>?, Int) -> Unit)? = null

    /**
     * 请求回料及回调接口
     */
    var onReturnCallback: ((Boolean, String, Any?) -> Unit)? = null

    /**
     * Per RxJava, clear() disposes every held subscription but leaves the container usable, so the
     * worker can still start new requests after a cancel.
     */
    fun cancel() {
        compositeDisposable.clear()
    }

    /**
     * 获取工单回料数据
     */
    fun getMaterial(orderId: Long, type: Int) {
        // The type argument is not used by the request; it is handed back unchanged in both the
        // success and the failure callback.
        ApiManager.getApiService(context).getPlanMaterials(orderId)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<PlanMaterialBean>() {
                override fun onSuccess(data: PlanMaterialBean?) {
                    // A null body makes formatData return null, so success can still report a null
                    // list.
                    onGetMaterialCallback?.invoke(true, "", formatData(data), type)
                }

                override fun onFailed(code: Int, msg: String) {
                    onGetMaterialCallback?.invoke(false, msg, null, type)
                }

                // Registering here means cancel also stops this request, and neither callback
                // fires after that.
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    /**
     * Builds a three-level list from the data: 0 is a section header, 1 is a procedure row and 2
     * is a material row. The byOrder section comes first with materialType 0, then the allocate
     * section with materialType 1. Returns null only when data is null. When both sections are
     * empty, it returns an empty list.
     */
    fun formatData(data: PlanMaterialBean?): List<ReturnMaterialItemBean>? {
        if (data == null) return null
        val rows = arrayListOf<ReturnMaterialItemBean>()
        if (data.byOrder.isNotEmpty()) {
            // The header is added first and removed later if nothing follows it. The same instance
            // is kept so that remove drops exactly this row.
            val sectionHeader = ReturnMaterialItemBean(
                0,
                getFold = false,
                procedureId = null,
                name = "按单料",
                material = null,
                warehouseId = null,
                warehouse = null
            )
            rows.add(sectionHeader)
            var containsData = false
            data.byOrder.forEach { procedure ->
                if (procedure.materials.isNotEmpty()) {
                    // Procedures with no materials get no row at all, not even a procedure row.
                    rows.add(
                        ReturnMaterialItemBean(
                            1,
                            getFold = false,
                            procedureId = procedure.procedureId,
                            name = procedure.procedureName,
                            material = null,
                            procedureLast = false,
                            materialType = 0,
                            warehouseId = procedure.warehouseId,
                            warehouse = procedure.warehouseName
                        )
                    )
                    // procedureLast is true for every material except the final one of its
                    // procedure. With three materials, indices 0 and 1 get true and index 2 gets
                    // false. The quantity starts at the full returnAbleQty.
                    procedure.materials.forEachIndexed { index, bean ->
                        rows.add(
                            ReturnMaterialItemBean(
                                2,
                                getFold = false,
                                procedureId = procedure.procedureId,
                                name = procedure.procedureName,
                                material = bean,
                                procedureLast = index < procedure.materials.size - 1,
                                materialType = 0,
                                quantity = bean.returnAbleQty.toDouble(),
                                warehouseId = procedure.warehouseId,
                                warehouse = procedure.warehouseName
                            )
                        )
                    }
                    containsData = true
                }
            }
            // Example: byOrder holds two procedures, both with empty materials. The header is the
            // only row added, so it is removed and the section vanishes.
            if (containsData.not()) {
                rows.remove(sectionHeader)
            }
        }

        // Mirrors the byOrder block exactly, except that rows carry materialType 1 and a different
        // header name.
        if (data.allocate.isNotEmpty()) {
            val sectionHeader = ReturnMaterialItemBean(
                0,
                getFold = false,
                procedureId = null,
                name = "调拨料",
                material = null,
                warehouseId = null,
                warehouse = null
            )
            rows.add(sectionHeader)
            var containsData = false
            data.allocate.forEach { procedure ->
                if (procedure.materials.isNotEmpty()) {
                    rows.add(
                        ReturnMaterialItemBean(
                            1,
                            getFold = false,
                            procedureId = procedure.procedureId,
                            name = procedure.procedureName,
                            material = null,
                            procedureLast = false,
                            materialType = 1,
                            warehouseId = procedure.warehouseId,
                            warehouse = procedure.warehouseName
                        )
                    )
                    procedure.materials.forEachIndexed { index, bean ->
                        rows.add(
                            ReturnMaterialItemBean(
                                2,
                                getFold = false,
                                procedureId = procedure.procedureId,
                                name = procedure.procedureName,
                                material = bean,
                                procedureLast = index < procedure.materials.size - 1,
                                materialType = 1,
                                quantity = bean.returnAbleQty.toDouble(),
                                warehouseId = procedure.warehouseId,
                                warehouse = procedure.warehouseName
                            )
                        )
                    }
                    containsData = true
                }
            }
            if (containsData.not()) {
                rows.remove(sectionHeader)
            }
        }
        return rows
    }

    /**
     * 请求回料
     */
    fun returnMaterial(materials: List<ReturnMaterialItemBean>, orderId: Long) {
        // Both lists are always created here, so the safe-call adds below always run.
        val param = ReturnMaterialParam(
            workOrderId = orderId,
            byOrder = mutableListOf(),
            allocate = mutableListOf()
        )
        // Rows whose materialType is 0 go to byOrder, and any other value goes to allocate.
        // Missing material, id or warehouse values become an empty string or 0L instead of
        // failing.
        materials.forEach { item ->
            val code = item.material?.itemId ?: ""
            // The procedure id sent is read from the row's id field, not from its procedureId.
            val procedureId = item.id ?: 0L
            val warehouseId = item.warehouseId ?: 0L
            val quantity = item.quantity
            if (item.materialType == 0) {
                param.byOrder?.add(ItemParam(code, procedureId, warehouseId, quantity))
            } else {
                param.allocate?.add(ItemParam(code, procedureId, warehouseId, quantity))
            }
        }
        ApiManager.getApiService(context).productionOrderReturnMaterial(orderId, param)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    onReturnCallback?.invoke(true, "", data)
                }

                override fun onFailed(code: Int, msg: String) {
                    // On failure, the third argument is an empty string rather than null.
                    onReturnCallback?.invoke(false, msg, "")
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    /**
     * This is the request body for the return call: the work order id plus the two grouped item
     * lists.
     */
    inner class ReturnMaterialParam(
        val workOrderId: Long,
        val byOrder: MutableList<ItemParam>?,
        val allocate: MutableList<ItemParam>?
    )

    /**
     * Each entry describes one returned material: its item code, procedure, warehouse and the
     * quantity taken from the row.
     */
    inner class ItemParam(
        val itemId: String,
        val procedureId: Long,
        val warehouseId: Long,
        val quantity: Double
    )

}
