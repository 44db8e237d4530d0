package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.StockBatch
import com.jaltero.bean.SystemConfig
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads the stock batches list, PAGE_SIZE a page. refresh first loads the tenant's settings (the
 * list formats its quantities with systemConfig), then page 0; loadData loads a later page. Each
 * page goes to the callback given to bind, on the main thread: (success, error message, batches).
 */
class InventoryBatchWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String?, List<StockBatch>?) -> Unit)? = null

    /** The settings loaded by refresh; null until the first refresh has them. */
    var systemConfig: SystemConfig? = null
        private set

    fun bind(callback: (Boolean, String?, List<StockBatch>?) -> Unit) {
        this.callback = callback
    }

    fun unBind() {
        callback = null
        disposables.clear()
    }

    fun refresh() {
        ApiManager.getApiService(context).systemConfig()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<SystemConfig>() {
                    override fun onSuccess(data: SystemConfig?) {
                        systemConfig = data ?: SystemConfig()
                        loadData(0)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun loadData(page: Int) {
        ApiManager.getApiService(context).getStockBatches(page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<StockBatch>>() {
                    override fun onSuccess(data: List<StockBatch>?) {
                        callback?.invoke(true, null, data ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.invoke(false, msg, null)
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
