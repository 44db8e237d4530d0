package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.CommonResultObserver
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.InventoryParam
import com.jaltero.modules.inventory.entities.PolyStockOutParam
import com.jaltero.modules.inventory.entities.PolyTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.RecordParam
import com.jaltero.modules.inventory.entities.StockBatchParam
import com.jaltero.modules.inventory.entities.UnitMapBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Material-preparation (备料) stock-out: the aggregated-by-material list (30 a page), the
 * stock-out of one task (or WIP task), and the batch stock-out of aggregated materials. Results
 * come on the main thread.
 */
class MaterialPreparationWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String?, Int, MutableList<CustomTaskBean<Record>>, LinkedHashMap<String, UnitMapBean>, Int) -> Unit)? = null
    private var polymerizeCallback: ((Boolean, String?, Int, MutableList<PolyTaskBean>, Int) -> Unit)? = null

    /**
     * Takes the screen's callbacks: of the task list (success, message, page, tasks, unit map,
     * pending count) and of the aggregated list (success, message, page, rows, pending count).
     */
    fun bind(callback: (Boolean, String?, Int, MutableList<CustomTaskBean<Record>>, LinkedHashMap<String, UnitMapBean>, Int) -> Unit,
             polymerizeCallback: (Boolean, String?, Int, MutableList<PolyTaskBean>, Int) -> Unit) {
        this.callback = callback
        this.polymerizeCallback = polymerizeCallback
    }

    /**
     * Page (from 0) of the materials of the pending preparation tasks, summed per material, of the
     * bill number and procedures (JSON id array) given, by material code. Each row goes out of the
     * material's default warehouse until another is picked.
     */
    fun getPolymerizationTaskList(page: Int, billNumber: String?, procedureIds: String?, itemCode: String?) {
        ApiManager.getApiService(context)
                .getPolymerizationTaskList(billNumber, procedureIds, itemCode, page * PurchaseReturnOutWorker.PAGE_SIZE, PurchaseReturnOutWorker.PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : CommonResultObserver<PolyTaskBean.Page>() {
                    override fun onNext(t: PolyTaskBean.Page) {
                        if (t.ret) onSuccess(t) else onFailed(0, t.errorMsg ?: "")
                    }

                    override fun onSuccess(data: PolyTaskBean.Page?) {
                        val rows = data?.data?.records.orEmpty().map { task ->
                            PolyTaskBean(task).apply { qualifiedWarehouse = task.item.defaultWarehouse }
                        }
                        polymerizeCallback?.invoke(true, null, page, rows.toMutableList(), data?.recordsTotal ?: 0)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        polymerizeCallback?.invoke(false, msg, page, mutableListOf(), 0)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Stocks out the task's lines with the comment (isWip: a WIP task): each line its quantity
     * from its warehouse and bin, from its batch when one was picked; zero quantities are left
     * out. The callback gets true, or false and the message.
     */
    fun materialPreparationOut(isWip: Boolean, taskBean: CustomTaskBean<Record>, comments: String, callback: (Boolean, String?, Any?) -> Unit) {
        val records = mutableListOf<RecordParam>()
        taskBean.childsList.forEach { child ->
            val record = child.soreData ?: return@forEach
            val quantity = child.qualifiedQuantity.toDouble()
            if (quantity == 0.0) return@forEach
            val batches = mutableListOf<StockBatchParam>()
            child.batchItem?.let { batch ->
                val param = StockBatchParam(quantity = quantity)
                if (batch.type == 0) param.stockBatchId = batch.stockBatchItem.id else param.stockBatchNumber = batch.stockBatchItem.number
                batches.add(param)
            }
            records.add(RecordParam(id = record.id, item = record.item.id, quantity = quantity, warehouse = child.qualifiedWarehouse?.id,
                    type = 0, stockBatches = batches, locationId = child.qualifiedWarehouse?.selectedWarehouseLocation?.id))
        }
        ApiManager.getApiService(context)
                .materialPreparationOut(InventoryParam(taskBean.task?.batchId, comments, records, isWip = isWip))
                .compose(RxSchedulers.io_main())
                .subscribe(resultObserver(callback))
    }

    /**
     * Stocks out the aggregated rows with the comment: each material its whole quantity from its
     * warehouse and bin, drawn from the tasks of the bill number and procedures the list shows.
     */
    fun batchStorage(comments: String, list: List<PolyTaskBean>, billNumber: String?, procedureIds: List<Long>?, callback: (Boolean, String?, Any?) -> Unit) {
        val records = list.mapNotNull { row ->
            row.polyTask?.let {
                RecordParam(item = it.item.id, quantity = it.quantity?.toDouble() ?: 0.0, warehouse = row.qualifiedWarehouse?.id,
                        locationId = row.qualifiedWarehouse?.selectedWarehouseLocation?.id)
            }
        }
        ApiManager.getApiService(context)
                .materialPreparationBatchOut(PolyStockOutParam(comments, billNumber, procedureIds, records))
                .compose(RxSchedulers.io_main())
                .subscribe(resultObserver(callback))
    }

    private fun resultObserver(callback: (Boolean, String?, Any?) -> Unit) = object : ResultObserver<Any>() {
        override fun onSuccess(data: Any?) {
            callback(true, null, data)
        }

        override fun onFailed(code: Int, msg: String) {
            callback(false, msg, null)
        }

        override fun onSubscribe(d: Disposable) {
            disposables.add(d)
        }
    }

    /** Drops the pending requests; their callbacks are not called. */
    fun unBind() {
        disposables.clear()
    }
}
