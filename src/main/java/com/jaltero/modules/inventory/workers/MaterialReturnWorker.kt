package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.InventoryParam
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.RecordParam
import com.jaltero.modules.inventory.entities.StockBatchParam
import io.reactivex.disposables.CompositeDisposable

/** Material-return (退料) stock-in of one task (or WIP task). Results come on the main thread. */
class MaterialReturnWorker(val context: Context) {
    private val disposables = CompositeDisposable()

    /**
     * Stocks in the task's lines with the comment: each line its quantity into its warehouse and
     * bin, into its batch when one was picked; zero quantities are left out. The callback gets
     * true, or false and the message.
     */
    fun materialReturn(isWip: Boolean, taskBean: CustomTaskBean<Record>, comments: String, callback: (Boolean, String?, Any?) -> Unit) {
        val records = mutableListOf<RecordParam>()
        taskBean.childsList.forEach { child ->
            val record = child.soreData ?: return@forEach
            val quantity = child.qualifiedQuantity.toDouble()
            if (quantity == 0.0) return@forEach
            val batches = mutableListOf<StockBatchParam>()
            child.qualifiedBatch?.let { batch ->
                val param = StockBatchParam(quantity = quantity)
                if (batch.type == 0) param.stockBatchId = batch.stockBatchItem.id else param.stockBatchNumber = batch.stockBatchItem.number
                batches.add(param)
            }
            records.add(RecordParam(id = record.id, item = record.item.id, quantity = quantity, warehouse = child.qualifiedWarehouse?.id,
                    type = 0, stockBatches = batches, locationId = child.qualifiedWarehouse?.selectedWarehouseLocation?.id))
        }
        ApiManager.getApiService(context)
                .materialReturn(InventoryParam(taskBean.task?.batchId, comments, records, isWip = isWip))
                .compose(RxSchedulers.io_main())
                .subscribe(submitObserver(disposables) { ok, msg -> callback(ok, msg, null) })
    }
}
