package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.StockBatchItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads the stock batches a batch picker offers, PAGE_SIZE a page. Each page goes to the callback
 * given to bind, on the main thread: (success, error message, the page asked for, the batches as
 * existing batches, type 0). unBind drops the callback and cancels a load still running.
 */
class SelectBatchWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String?, Int, List<CustomStockBatchItem>?) -> Unit)? = null

    fun bind(callback: (Boolean, String?, Int, List<CustomStockBatchItem>?) -> Unit) {
        this.callback = callback
    }

    fun unBind() {
        callback = null
        disposables.clear()
    }

    /**
     * Loads page (0 the first) of the batches of the product itemId in the warehouse and bin
     * given, or of the batches numbered number; null arguments are left out of the query.
     */
    fun getStockBatch(page: Int, itemId: String?, warehouseId: Long?, type: Int?, batchId: Long?,
                      number: String? = null, warehouseBinId: Long? = null) {
        ApiManager.getApiService(context)
                .getStockBatch(itemId, warehouseId, type, batchId, number, warehouseBinId, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<StockBatchItem>>() {
                    override fun onSuccess(data: List<StockBatchItem>?) {
                        callback?.invoke(true, null, page, data?.map { CustomStockBatchItem(it, 0) })
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.invoke(false, msg, page, null)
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
