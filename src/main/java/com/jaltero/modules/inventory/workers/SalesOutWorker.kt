package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.inventory.adapters.SalesOutAdapter
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.InventoryParam
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.RecordParam
import com.jaltero.modules.inventory.entities.StockBatchParam
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.toMultiUnit
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Sales stock-out: the task list (30 a page), the stock-out of a task's lines, and stopping a task.
 */
class SalesOutWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callBack: ((Boolean, String, Int, Int, MutableList<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?) -> Unit)? = null
    private var adapter: SalesOutAdapter? = null

    /** Takes (success, message, page, pending count, tasks, unit map) of each list load. */
    fun setCallBack(callBack: (Boolean, String, Int, Int, MutableList<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?) -> Unit) {
        this.callBack = callBack
    }

    /** The list the tasks are shown in. */
    fun setMAdapter(adapter: SalesOutAdapter) {
        this.adapter = adapter
    }

    /** Page (from 0) of the sales-out tasks whose order number matches search, of the customers in filter (a JSON id array). */
    fun getSalesOutLists(page: Int, search: String?, filter: String?) {
        ApiManager.getApiService(context)
                .getSalesOutLists(search, filter, page * PurchaseReturnOutWorker.PAGE_SIZE, PurchaseReturnOutWorker.PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(listObserver(page, disposables) {
                    callBack?.let { cb -> { ok: Boolean, msg: String, p: Int, total: Int, list: List<CustomTaskBean<Record>>?, map: LinkedHashMap<String, UnitMapBean>? ->
                        cb(ok, msg, p, total, list?.toMutableList(), map) } }
                })
    }

    /** Stops the task (batchId): no more goods go out for it. The callback gets true, or false and the message. */
    fun deleteSalesOutTask(batchId: Long, callback: (Boolean, String?) -> Unit) {
        ApiManager.getApiService(context)
                .deleteSalesOutTask(batchId)
                .compose(RxSchedulers.io_main())
                .subscribe(submitObserver(disposables, callback))
    }

    /**
     * Sends the stock-out of taskBean's lines with the user's comment. With qrCodes (the scan
     * screen) each line goes out with its scanned quantity, taken from the scanned base unit into
     * the line's unit; without them, with its qualified quantity. Lines with nothing to move are
     * left out. Each line goes from its qualified warehouse and bin, from its chosen batch when it
     * has one. The callback gets true, or false and the server's message, on the main thread.
     */
    fun salesOut(taskBean: CustomTaskBean<Record>, comments: String, qrCodes: List<String>?,
                 callback: (Boolean, String?) -> Unit) {
        val records = mutableListOf<RecordParam>()
        taskBean.childsList.forEach { child ->
            val record = child.soreData
            var quantity = if (qrCodes != null) {
                child.scanQuantity ?: 0.0
            } else {
                child.qualifiedQuantity.toDouble()
            }
            if (qrCodes != null && !isUnitBeanEmpty(record?.unit)) {
                quantity = toMultiUnit(quantity.toString().toBigDecimal(), record?.unit?.unitToBaseRatio,
                        record?.unit?.baseToUnitRatio)?.toDouble() ?: 0.0
            }
            if (quantity == 0.0) return@forEach
            val batches = mutableListOf<StockBatchParam>()
            child.batchItem?.let { batch ->
                val param = StockBatchParam(quantity = quantity)
                if (batch.type == 0) {
                    param.stockBatchId = batch.stockBatchItem.id
                } else {
                    param.stockBatchNumber = batch.stockBatchItem.number
                }
                batches.add(param)
            }
            records.add(RecordParam(id = record?.id, item = record?.item?.id, quantity = quantity,
                    warehouse = child.qualifiedWarehouse?.id, type = 0, stockBatches = batches, qrCodes = qrCodes,
                    locationId = child.qualifiedWarehouse?.selectedWarehouseLocation?.id))
        }
        ApiManager.getApiService(context)
                .salesOut(InventoryParam(taskBean.task?.batchId, comments, records))
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        callback(true, null)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback(false, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}
