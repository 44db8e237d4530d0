package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.CommonResultObserver
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.InventoryParam
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.RecordParam
import com.jaltero.modules.inventory.entities.StockBatchParam
import com.jaltero.modules.inventory.entities.StockTaskBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.utils.inventoryDataFormat
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal

/**
 * Purchase-return stock-out: the task list (30 a page) and the stock-out of one task. Results come
 * on the main thread.
 */
class PurchaseReturnOutWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callBack: ((Boolean, String, Int, Int, List<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?) -> Unit)? = null

    /** Takes (success, message, page, pending count, tasks, unit map) of each list load. */
    fun setCallBack(callBack: (Boolean, String, Int, Int, List<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?) -> Unit) {
        this.callBack = callBack
    }

    /** Page (from 0) of the tasks whose order number matches search, of the suppliers in filter (a JSON id array). */
    fun getPurchaseReturnOutList(page: Int, search: String?, filter: String?, type: Int?) {
        ApiManager.getApiService(context)
                .getPurchaseReturnOutList(search, filter, type, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(listObserver(page, disposables) { callBack })
    }

    /**
     * Stocks out the task's lines with the comment: a qualified line (type 0) its qualified
     * quantity, a defective line its defective one, each from its warehouse (the product's default
     * when none was picked) and batch. Zero quantities are left out. The callback gets true, or false
     * and the message.
     */
    fun purchaseReturnOut(taskBean: CustomTaskBean<Record>, comments: String, callback: (Boolean, String?) -> Unit) {
        ApiManager.getApiService(context)
                .purchaseReturnOut(InventoryParam(taskBean.task?.batchId, comments, splitRecords(taskBean)))
                .compose(RxSchedulers.io_main())
                .subscribe(submitObserver(disposables, callback))
    }

    companion object {
        const val PAGE_SIZE = 30
    }
}

/**
 * One RecordParam per line of taskBean with a non-zero quantity: a qualified line (record type 0)
 * with its qualified quantity, warehouse and batch, a defective line with its defective ones.
 */
internal fun splitRecords(taskBean: CustomTaskBean<Record>): List<RecordParam> {
    val records = mutableListOf<RecordParam>()
    taskBean.childsList.forEach { child ->
        val record = child.soreData ?: return@forEach
        if (record.type ?: 0 == 0) addPart(records, record, child.qualifiedQuantity, child.qualifiedWarehouse, child.qualifiedBatch, 0)
        else addPart(records, record, child.unQualifiedQuantity, child.unQualifiedWarehouse, child.unQualifiedBatch, 1)
    }
    return records
}

private fun addPart(records: MutableList<RecordParam>, record: Record, amount: BigDecimal?,
                    picked: com.jaltero.bean.Warehouse?, batch: CustomStockBatchItem?, type: Int) {
    val quantity = amount?.toDouble() ?: 0.0
    if (quantity == 0.0) return
    val warehouse = picked ?: record.item.defaultWarehouse
    val batches = mutableListOf<StockBatchParam>()
    batch?.let {
        val param = StockBatchParam(quantity = quantity)
        if (it.type == 0) param.stockBatchId = it.stockBatchItem.id else param.stockBatchNumber = it.stockBatchItem.number
        batches.add(param)
    }
    records.add(RecordParam(id = record.id, item = record.item.id, quantity = quantity, warehouse = warehouse?.id,
            type = type, stockBatches = batches, locationId = warehouse?.selectedWarehouseLocation?.id))
}

/** Hands a stock-task list page to the callback current when it arrives. */
internal fun listObserver(page: Int, disposables: CompositeDisposable,
                          callBack: () -> ((Boolean, String, Int, Int, List<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?) -> Unit)?) =
        object : CommonResultObserver<StockTaskBean>() {
            override fun onNext(t: StockTaskBean) {
                if (t.ret) onSuccess(t) else onFailed(0, t.errorMsg ?: "")
            }

            override fun onSuccess(data: StockTaskBean?) {
                callBack()?.invoke(true, "", page, data?.recordsTotal ?: 0, inventoryDataFormat(data), data?.data?.unitMap)
            }

            override fun onFailed(code: Int, msg: String) {
                callBack()?.invoke(false, msg, page, 0, null, null)
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        }

/** Hands a submit's outcome to callback: true, or false and the server's message. */
internal fun submitObserver(disposables: CompositeDisposable, callback: (Boolean, String?) -> Unit) =
        object : ResultObserver<Any>() {
            override fun onSuccess(data: Any?) {
                callback(true, null)
            }

            override fun onFailed(code: Int, msg: String) {
                callback(false, msg)
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        }
