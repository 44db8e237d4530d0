/*
 * Wraps the inventory API calls for production-in and work-in-progress screens, running each
 * request on an IO thread and delivering results on the main thread through callbacks. The two
 * list queries page through tasks and report to a single callback registered with bind, while
 * confirm, detail and QC calls take their own per-call callbacks. productionInNew and wipInConfirm
 * share inventoryParam, which turns a task's child rows into request records. Every subscription
 * is added to one CompositeDisposable, so unBind cancels whatever is still pending.
 */
package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.CommonResultObserver
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.InventoryParam
import com.jaltero.modules.inventory.entities.JobBookingDetailBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.RecordParam
import com.jaltero.modules.inventory.entities.StockBatchParam
import com.jaltero.modules.inventory.entities.StockTaskBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.utils.inventoryDataFormat
import com.jaltero.modules.inventory.utils.isProductionUnitEmpty
import com.jaltero.toMultiUnit
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal

class ProductionInWorker(val context: Context) {

    /**
     * Receives the results of both list queries; while it is null, those results are dropped
     * without notice, so bind must run before getProductionInList or getWipList.
     */
    private var listCallback: ((result: Boolean, message: String?, page: Int,
                                taskList: List<CustomTaskBean<Record>>?,
                                unitMap: LinkedHashMap<String, UnitMapBean>?, recordsTotal: Int) -> Unit)? = null

    /**
     * Holds every subscription this worker starts, so that unBind can cancel all of them together.
     */
    private val disposables = CompositeDisposable()

    companion object {
        // Rows per page; it also sets the offset, so a page index of n starts at row n * 30.
        const val PAGE_SIZE = 30
    }

    fun bind(listCallback: (result: Boolean, message: String?, page: Int,
                            taskList: List<CustomTaskBean<Record>>?,
                            unitMap: LinkedHashMap<String, UnitMapBean>?, recordsTotal: Int) -> Unit) {
        this.listCallback = listCallback
    }

    /**
     * Sends page * PAGE_SIZE and PAGE_SIZE after the filters, so page 2 asks for 30 rows starting
     * at row 60; a null searchStr is sent as an empty string.
     */
    fun getProductionInList(page: Int, procedureIds: String?, searchStr: String?, billNumber: String?) {
        ApiManager.getApiService(context)
                .getProductionInList(billNumber, procedureIds, searchStr ?: "", page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : CommonResultObserver<StockTaskBean>() {
                    override fun onNext(t: StockTaskBean) {
                        // A response with ret false is routed to onFailed with code 0 and an empty
                        // message, so the UI gets no server text in that case.
                        if (t.ret) {
                            onSuccess(t)
                        } else {
                            onFailed(0, "")
                        }
                    }

                    override fun onSuccess(data: StockTaskBean?) {
                        // Echoes the requested page back so the caller can decide whether to
                        // replace or append its list; a missing total becomes 0.
                        listCallback?.invoke(true, "", page, inventoryDataFormat(data), data?.data?.unitMap, data?.recordsTotal ?: 0)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // On failure the list and unit map are null and the total is 0.
                        listCallback?.invoke(false, msg, page, null, null, 0)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                })
    }

    /**
     * Takes the same parameters and reports through the same callback as getProductionInList; only
     * the endpoint differs.
     */
    fun getWipList(page: Int, procedureIds: String?, searchStr: String?, billNumber: String?) {
        ApiManager.getApiService(context)
                .getWipLists(billNumber, procedureIds, searchStr ?: "", page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : CommonResultObserver<StockTaskBean>() {
                    override fun onNext(t: StockTaskBean) {
                        if (t.ret) {
                            onSuccess(t)
                        } else {
                            onFailed(0, "")
                        }
                    }

                    override fun onSuccess(data: StockTaskBean?) {
                        listCallback?.invoke(true, "", page, inventoryDataFormat(data), data?.data?.unitMap, data?.recordsTotal ?: 0)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        listCallback?.invoke(false, msg, page, null, null, 0)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                })
    }

    /**
     * Builds the record list with inventoryParam and posts it; the callback gets true with the
     * response data on success, or false with the error message.
     */
    fun productionInNew(taskBean: CustomTaskBean<Record>, comment: String, isScan: Boolean = false, qrCodes: List<String>? = null,
                        unitMap: LinkedHashMap<String, UnitMapBean>? = null,
                        callback: (Boolean, String?, Any?) -> Unit) {

        val param = inventoryParam(taskBean, isScan, unitMap, qrCodes, comment)

        ApiManager.getApiService(context)
                .productionInNew(param)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {

                    override fun onSuccess(data: Any?) {
                        callback(true, null, data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Same flow as productionInNew, but posts to the work-in-progress confirm endpoint.
     */
    fun wipInConfirm(taskBean: CustomTaskBean<Record>, comment: String, isScan: Boolean = false, qrCodes: List<String>? = null,
                     unitMap: LinkedHashMap<String, UnitMapBean>? = null,
                     callback: (Boolean, String?, Any?) -> Unit) {
        val param = inventoryParam(taskBean, isScan, unitMap, qrCodes, comment)

        ApiManager.getApiService(context)
                .wipInConfirm(param)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {

                    override fun onSuccess(data: Any?) {
                        callback(true, null, data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Creates one RecordParam per child row with a nonzero quantity, so an empty childsList or
     * all-zero quantities produce an empty record list.
     */
    private fun inventoryParam(taskBean: CustomTaskBean<Record>, isScan: Boolean, unitMap: LinkedHashMap<String, UnitMapBean>?, qrCodes: List<String>?, comment: String): InventoryParam {
        val recordList = mutableListOf<RecordParam>()
        taskBean.childsList.forEach {
            val childBean = it
            // In scan mode the scanned quantity is used, otherwise the qualified quantity; a null
            // in either case counts as 0.0.
            val quantity = if (isScan) {
                var scanQuantity = childBean.scanQuantity ?: 0.0
                // convert unit quantity to default unit
                if (unitMap != null) {
                    // The scanned amount is converted only when unitMap has an entry for the
                    // item's id and isProductionUnitEmpty reports that entry as not empty;
                    // otherwise the raw scanned value is kept.
                    if (unitMap[childBean.soreData?.item?.id] != null) {
                        if (!isProductionUnitEmpty(unitMap[childBean.soreData?.item?.id]!!)) {
                            // The Double goes through toString before BigDecimal so the conversion
                            // starts from its short decimal form, e.g. "0.1", and not from its
                            // exact binary expansion.
                            scanQuantity = toMultiUnit(BigDecimal((childBean.scanQuantity ?: 0.0).toString()),
                                    unitMap[childBean.soreData?.item?.id]!!.productionEquivalent!!.unitToBaseRatio,
                                    unitMap[childBean.soreData?.item?.id]!!.productionEquivalent!!.baseToUnitRatio)?.toDouble() ?: 0.0
                        }
                    }
                }
                scanQuantity
            } else {
                childBean.qualifiedQuantity?.toDouble() ?: 0.0
            }

            // Rows whose quantity comes to zero are skipped entirely, so neither a record nor a
            // batch entry is sent for them.
            if (quantity == 0.0) return@forEach

            val batchItem = childBean.batchItem
            val stockBatchParamList = mutableListOf<StockBatchParam>()
            if (batchItem != null) {
                val stockBatchParam = StockBatchParam()
                // Batch type 0 refers to an existing batch by id and type 1 by number; any other
                // type sends a batch entry that has only a quantity.
                if (batchItem.type == 0) {
                    stockBatchParam.stockBatchId = batchItem.stockBatchItem.id
                } else if (batchItem.type == 1) {
                    stockBatchParam.stockBatchNumber = batchItem.stockBatchItem.number
                }
                stockBatchParam.quantity = quantity
                stockBatchParamList.add(stockBatchParam)
            }

            // Task type 0 takes the record type from the child's data (default 0), type 1 forces
            // 0, and any other value, including a null task, gives 1.
            val type = if (taskBean.task?.type == 0) {
                childBean.soreData?.type ?: 0
            } else if (taskBean.task?.type == 1) {
                0
            } else {
                1
            }
            // The same qrCodes list is attached to every record in the request.
            recordList.add(RecordParam(childBean.soreData?.id,
                    childBean.soreData?.item?.id, quantity, childBean.qualifiedWarehouse?.id
                    , null, type, stockBatchParamList, qrCodes, null, childBean.qualifiedWarehouse?.selectedWarehouseLocation?.id))
        }
        // Every record is grouped under the task's batchId, which may be null.
        return InventoryParam(taskBean.task?.batchId, comment, recordList, null, null)
    }

    /**
     * The callback gets true with an empty message and the parsed detail, or false with the error
     * message and null.
     */
    fun getJobBookingDetail(id: Long?, exectionId: Long?, callback: (Boolean, String, JobBookingDetailBean?) -> Unit) {
        ApiManager.getApiService(context)
                .getJobBookingDetail(id, exectionId).compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<JobBookingDetailBean>() {
                    override fun onSuccess(data: JobBookingDetailBean?) {
                        callback(true, "", data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                })
    }

    /**
     * batchNumber and comments default to empty strings, so callers may omit them.
     */
    fun procedureQcTask(executionId: Long?, warehouseId: Long?, stockBatchId: Long?
                        , batchNumber: String = "", comments: String = "", callback: (Boolean, String?, Any?) -> Unit) {
        ApiManager.getApiService(context)
                .procedureQcTask(executionId, warehouseId, stockBatchId, batchNumber, comments).compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        callback(true, "", data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                })
    }

    /**
     * CompositeDisposable.clear disposes every pending request but leaves the container usable, so
     * the worker can keep issuing calls afterwards. Callbacks of cancelled requests do not run.
     */
    fun unBind() {
        disposables.clear()
    }
}
