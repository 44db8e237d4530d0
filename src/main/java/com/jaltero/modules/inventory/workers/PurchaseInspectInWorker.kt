package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.CommonResultObserver
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.inventory.adapters.PurchaseInspectInAdapter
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

/**
 * Purchase-QC stock-in: the task list (30 a page) and the stock-in of one task. Results come on
 * the main thread.
 */
class PurchaseInspectInWorker(val context: Context) {
    private val disposables = CompositeDisposable()

    /** The list the tasks are shown in. */
    var mAdapter: PurchaseInspectInAdapter? = null

    /** (success, message, page, pending count, tasks, unit map) of each list load. */
    var callBack: ((Boolean, String, Int, Int, List<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?) -> Unit)? = null

    /** Page (from 0) of the tasks whose order number matches search (null: all), of the type given. */
    fun getPurchaseInspectInList(page: Int, search: String?, type: Int?) {
        ApiManager.getApiService(context)
                .getPurchaseInspectInList(search, type, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : CommonResultObserver<StockTaskBean>() {
                    override fun onNext(t: StockTaskBean) {
                        if (t.ret) onSuccess(t) else onFailed(0, t.errorMsg ?: "")
                    }

                    override fun onSuccess(data: StockTaskBean?) {
                        callBack?.invoke(true, "", page, data?.recordsTotal ?: 0, inventoryDataFormat(data), data?.data?.unitMap)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callBack?.invoke(false, msg, page, 0, null, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Stocks in the task's lines with the comment: a qualified line (record type 0) its qualified
     * quantity into its qualified warehouse and batch, a defective line its defective ones. Lines
     * with nothing to stock in are left out. The callback gets true, or false and the message.
     */
    fun purchaseInspectIn(taskBean: CustomTaskBean<Record>, comments: String, callback: (Boolean, String?) -> Unit) {
        val records = mutableListOf<RecordParam>()
        taskBean.childsList.forEach { child ->
            val qualified = child.soreData?.type ?: 0 == 0
            val quantity = (if (qualified) child.qualifiedQuantity else child.unQualifiedQuantity).toDouble()
            if (quantity == 0.0) return@forEach
            val warehouse = if (qualified) child.qualifiedWarehouse else child.unQualifiedWarehouse
            val batches = mutableListOf<StockBatchParam>()
            (if (qualified) child.qualifiedBatch else child.unQualifiedBatch)?.let { batch ->
                val param = StockBatchParam(quantity = quantity)
                if (batch.type == 0) param.stockBatchId = batch.stockBatchItem.id else param.stockBatchNumber = batch.stockBatchItem.number
                batches.add(param)
            }
            records.add(RecordParam(id = child.soreData?.id, item = child.soreData?.item?.id, quantity = quantity,
                    warehouse = warehouse?.id, type = child.soreData?.type ?: 0, stockBatches = batches,
                    locationId = warehouse?.selectedWarehouseLocation?.id))
        }
        ApiManager.getApiService(context)
                .purchaseInspectIn(InventoryParam(taskBean.task?.batchId, comments, records))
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

    companion object {
        const val PAGE_SIZE = 30
    }
}
