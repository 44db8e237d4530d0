/*
 * Fetches paged purchase-receipt lists and submits receipts, multi-task storage and task deletion
 * through the API service. Each request runs on an IO thread and reports on the main thread via
 * RxSchedulers.io_main(). List results go to the one callback registered with bind, while the
 * submit and delete methods take their own callback per call. Every subscription joins a shared
 * CompositeDisposable, so unBind cancels pending requests and drops the list callback. Call bind
 * before loadData or loadDataGroupByItem, because list results that arrive with no callback bound
 * are discarded.
 */
package com.jaltero.modules.inventory.workers

import android.content.Context
import android.widget.Toast
import com.jaltero.api.ApiManager
import com.jaltero.api.CommonResultObserver
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.InventoryParam
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.RecordParam
import com.jaltero.modules.inventory.entities.SelectItem
import com.jaltero.modules.inventory.entities.StockBatchParam
import com.jaltero.modules.inventory.entities.StockTaskBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.utils.inventoryDataFormat
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.newcorepro.R
import com.jaltero.toMultiUnit
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The context is used both to obtain the API service and to show toasts in checkData.
 */
class PurchaseIntoWorker(val context: Context) {
    /**
     * Shared by every request in this worker. unBind calls clear, not dispose, so the container
     * stays usable and later requests after a new bind are still tracked.
     */
    private val disposables = CompositeDisposable()
    /**
     * Callback arguments in order: success flag, error message (empty on success), the page that
     * was requested, the formatted rows, the unit map and the total record count (0 on failure or
     * when missing).
     */
    private var listCallback: ((Boolean, String, Int, List<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?, Int) -> Unit)? = null

    fun bind(callback: (Boolean, String, Int, List<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?, Int) -> Unit) {
        listCallback = callback
    }

    /**
     * Cancels in-flight requests before dropping the callback. Responses that still arrive after
     * this hit a null listCallback and are ignored.
     */
    fun unBind() {
        disposables.clear()
        listCallback = null
    }

    /**
     * page is zero-based and becomes an offset of page * PAGE_SIZE. For example, page 2 requests
     * limit 30 starting at offset 60.
     */
    fun loadData(page: Int, orderNumber: String? = null, supplierIds: String? = null, itemCode: String? = null,
                 sort_order: String? = "desc", sort_type: String? = "create_time") {
        ApiManager.getApiService(context)
            .getPurchaseInList(
                number = orderNumber,
                supplierIds = supplierIds,
                itemCode = itemCode,
                limit = PAGE_SIZE,
                offset = page * PAGE_SIZE
            )
            .compose(RxSchedulers.io_main())
            .subscribe(object : CommonResultObserver<StockTaskBean>() {
                // data may be null. inventoryDataFormat is called on the nullable value, the unit
                // map comes from data.data.unitMap, and the total falls back to 0.
                override fun onSuccess(data: StockTaskBean?) {
                    listCallback?.invoke(
                        true,
                        "",
                        page,
                        data.inventoryDataFormat(),
                        data?.data?.unitMap,
                        data?.recordsTotal ?: 0
                    )
                }

                // The requested page is echoed back on failure too, so the caller can tell which
                // page failed to load.
                override fun onFailed(code: Int, msg: String) {
                    listCallback?.invoke(false, msg, page, null, null, 0)
                }

                // Registering the subscription lets unBind cancel it.
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                // 请求失败时回传服务端的错误信息
                override fun onNext(t: StockTaskBean) {
                    // A response with ret false is turned into a failure with code 0. A null
                    // errorMsg becomes an empty string.
                    if (t.ret) {
                        onSuccess(t)
                    } else {
                        onFailed(0, t.errorMsg ?: "")
                    }
                }
            })
    }

    /**
     * Uses the same paging and callback as loadData, but calls the grouped-by-item endpoint, and
     * itemCode is sent as itemId.
     */
    fun loadDataGroupByItem(page: Int, orderNumber: String? = null, supplierIds: String? = null, itemCode: String? = null,
                 sort_order: String? = "desc", sort_type: String? = "create_time") {
        ApiManager.getApiService(context)
            .getPurchaseInListGroupByItem(
                orderNumber = orderNumber,
                supplierIds = supplierIds,
                itemId = itemCode,
                limit = PAGE_SIZE,
                offset = page * PAGE_SIZE
            )
            .compose(RxSchedulers.io_main())
            .subscribe(object : CommonResultObserver<StockTaskBean>() {
                override fun onSuccess(data: StockTaskBean?) {
                    listCallback?.invoke(
                        true,
                        "",
                        page,
                        data.inventoryDataFormat(),
                        data?.data?.unitMap,
                        data?.recordsTotal ?: 0
                    )
                }

                override fun onFailed(code: Int, msg: String) {
                    listCallback?.invoke(false, msg, page, null, null, 0)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                // Unlike loadData, a response with ret false reports failure with an empty
                // message, so no server text reaches the caller from this request.
                override fun onNext(t: StockTaskBean) {
                    if (t.ret) {
                        onSuccess(t)
                    } else {
                        onFailed(0, "")
                    }
                }
            })
    }


    /**
     * 采购入库
     *
     * 处理多种不同情况的入库任务
     *
     * @param taskBean 采购任务单数据  如果是【根据采购单入库】传入 这个参数
     * @param taskLists 当前采购任务单数据列表  如果是【采购任务单入库】传入
     * @param comment  用户输入的备注信息
     * @param qrCodes 二维码信息
     * @param callback 回调函数，用于处理入库操作的结果
     *
     */
    fun purchaseIntoNew(taskBean: CustomTaskBean<Record>? = null,
                        taskLists: List<CustomTaskBean<Record>>? = null,
                        comment: String,
                        qrCodes: List<String>? = null,
                        callback: (Boolean, String?, Any?) -> Unit) {
        // Stays null if neither taskBean nor taskLists is given. The request is then still sent,
        // with no batch and an empty record list.
        var batchId: Long? = null
        val allRecordList = arrayListOf<RecordParam>()
        // taskBean takes precedence. When it is non-null, taskLists is ignored even if both are
        // passed.
        if (taskBean != null) { // 如果是【根据采购单入库】则直接使用参数taskBean进行处理
            taskBean.childsList.forEach {
                // A missing qualified quantity becomes 0.0, so that child is skipped by the check
                // below.
                val qualifiedQuantity = it.qualifiedQuantity?.toDouble() ?: 0.0
                if (qualifiedQuantity != 0.0) {    // 只有合格数量不为0时，才可以添加至请求参数中
                    allRecordList.add(
                        RecordParam(
                            id = it.soreData?.id,
                            item = it.soreData?.item?.id,
                            quantity = qualifiedQuantity,
                            warehouse = it.qualifiedWarehouse?.id,
                            taskBatchId = null,
                            0,
                            stockBatches = arrayListOf<StockBatchParam>().also { list ->
                                it.batchItem?.let { stockTask ->
                                    val stockBatch = StockBatchParam()
                                    // Type 0 sends the existing batch id and type 1 sends the
                                    // batch number. Any other type sets neither, but the batch is
                                    // still added with its quantity.
                                    if (stockTask.type == 0) {    //用于判断是 列表展示的批号数据 还是 输入的批号
                                        // 存在库存批号，传 id
                                        stockBatch.stockBatchId = stockTask.stockBatchItem.id
                                    } else if (stockTask.type == 1) {
                                        // 不存在库存批号，传 number
                                        stockBatch.stockBatchNumber = stockTask.stockBatchItem.number
                                    }
                                    // The single batch carries the whole record quantity, so each
                                    // record has at most one batch, and its quantity equals the
                                    // record's.
                                    stockBatch.quantity = qualifiedQuantity
                                    list.add(stockBatch)
                                }
                            },
                            qrCodes = qrCodes,
                            null,
                            locationId = it.qualifiedWarehouse?.selectedWarehouseLocation?.id
                        )
                    )
                }
            }
            // Here the batch id comes from the single task passed in.
            batchId = taskBean.task?.batchId
        } else if (taskLists != null) { // 如果是【采购任务单入库】则使用参数taskLists进行处理请求数据的构建
            // Only the first child of each task is submitted. Any further children in childsList
            // are ignored.
            taskLists.forEach {
                val childs = it.childsList
                if (childs.isNotEmpty()) {
                    val record = childs[0]
                    // This branch uses the scanned quantity, while the taskBean branch uses the
                    // qualified quantity.
                    var quantity = record.scanQuantity ?: 0.0   // 扫描数量
                    // 如果存在多单位，需要判断当前选中单位，将当前数量转化成默认单位的数量用于后续请求
                    if (!record.soreData?.unit.isUnitBeanEmpty()) {
                        // Going through the string form means a value like 0.1 enters BigDecimal
                        // as exactly 0.1 rather than its binary expansion. The !! throws a
                        // NullPointerException if toMultiUnit returns null.
                        quantity = quantity.toString().toBigDecimal().toMultiUnit(
                            record.soreData?.unit?.unitToBaseRatio,
                            record.soreData?.unit?.baseToUnitRatio
                        )!!.toDouble()
                    }
                    // The zero check runs after unit conversion, so a record is dropped only when
                    // its converted quantity is 0.
                    if (quantity != 0.0) {    // 只有数量不为0时，才可以添加至请求参数中
                        allRecordList.add(
                            RecordParam(
                                id = record.soreData?.id,
                                item = record.soreData?.item?.id,
                                quantity = quantity,
                                warehouse = record.qualifiedWarehouse?.id,
                                taskBatchId = null,
                                0,
                                stockBatches = arrayListOf<StockBatchParam>().also { list ->
                                    record.batchItem?.let { stockTask ->
                                        val stockBatch = StockBatchParam()
                                        if (stockTask.type == 0) { //用于判断是 列表展示的批号数据 还是 输入的批号
                                            // 存在库存批号，传 id
                                            stockBatch.stockBatchId = stockTask.stockBatchItem.id
                                        } else if (stockTask.type == 1) {
                                            // 不存在库存批号，传 number
                                            stockBatch.stockBatchNumber = stockTask.stockBatchItem.number
                                        }
                                        // The batch gets the converted quantity, so it matches the
                                        // record's quantity in the default unit.
                                        stockBatch.quantity = quantity
                                        list.add(stockBatch)
                                    }
                                },
                                qrCodes = qrCodes,
                                null,
                                locationId = record.qualifiedWarehouse?.selectedWarehouseLocation?.id
                            )
                        )
                    }
                }
                // Reassigned on every task, even one with no children, so the last task's batchId
                // is the one sent. With tasks whose batch ids are 5 then 9, the request carries 9.
                batchId = it.task?.batchId
            }
        }
        // The two trailing positional nulls leave the remaining InventoryParam fields unset.
        val inventoryParam = InventoryParam(batchId = batchId, comments = comment, records = allRecordList, null, null)
        ApiManager.getApiService(context)
            .purchaseInNew(inventoryParam)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any>() {
                // The server's payload is passed through untouched as the third callback argument.
                override fun onSuccess(data: Any?) {
                    callback.invoke(true, null, data)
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
     * Submits several tasks in one request. Each record carries its own task's batchId as
     * taskBatchId, no zero-quantity filter applies, and no QR codes are sent.
     */
    fun batchStorage(comments:String="",taskLists: List<CustomTaskBean<Record>>, callback: (Boolean, String?, Any?) -> Unit) {

        val allRecordList = arrayListOf<RecordParam>()
        taskLists.forEach {
            val childs = it.childsList
            if (childs.isNotEmpty()) {
                // As in purchaseIntoNew, only the first child of each task is used.
                val record = childs[0]
                allRecordList.add(
                    RecordParam(
                        id = record.soreData?.id,
                        item = record.soreData?.item?.id,
                        quantity = record.qualifiedQuantity?.toDouble() ?: 0.0,
                        warehouse = record.qualifiedWarehouse?.id,
                        taskBatchId = it.task?.batchId,
                        0,
                        stockBatches = arrayListOf<StockBatchParam>().also { list ->
                            record.batchItem?.let { stockTask ->
                                val stockBatch = StockBatchParam()
                                if (stockTask.type == 0) {
                                    // 存在库存批号，传 id
                                    stockBatch.stockBatchId = stockTask.stockBatchItem.id
                                } else if (stockTask.type == 1) {
                                    // 不存在库存批号，传 number
                                    stockBatch.stockBatchNumber = stockTask.stockBatchItem.number
                                }
                                // Same quantity rule as the record itself: the qualified quantity,
                                // or 0.0 when it is missing.
                                stockBatch.quantity = record.qualifiedQuantity?.toDouble() ?: 0.0
                                list.add(stockBatch)
                            }
                        },
                        qrCodes = null,
                        null,
                        locationId = record.qualifiedWarehouse?.selectedWarehouseLocation?.id)
                )
            }
        }


        // The top-level batchId is null because each record already names its task batch.
        val inventoryParam = InventoryParam(batchId =null, comments = comments, records = allRecordList, null, null)

        ApiManager.getApiService(context)
            .multiPurchase(inventoryParam)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    callback.invoke(true, null, data)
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
     * The batchId is passed as given, even when null, and the outcome goes only to this call's
     * callback.
     */
    fun deleteProcurementOrderTask(batchId: Long?,
                                   callback: (Boolean, String?, Any?) -> Unit) {
        ApiManager.getApiService(context)
            .deleteProcurementOrderTask(batchId)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    callback.invoke(true, null, data)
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
     * Returns false and shows a toast when the map is null or has no entries, and true otherwise.
     * Because it shows toasts, call it on the main thread.
     */
    fun checkData(itemMap: Map<String, SelectItem>?):Boolean {
        if (itemMap==null) {
            Toast.makeText(context,context.getString(R.string.no_data_changed), Toast.LENGTH_SHORT).show()
            return false
        }
        val typeList = itemMap.values.toList()
        if (typeList.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.product_not_changed) , Toast.LENGTH_SHORT)
                .show()
            return false
        }
        return true
    }

    companion object {
        /**
         * Used both as the request limit and as the multiplier that turns a page number into an
         * offset.
         */
        const val PAGE_SIZE = 30
    }
}
