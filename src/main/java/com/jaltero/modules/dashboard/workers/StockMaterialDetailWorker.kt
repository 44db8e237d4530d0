package com.jaltero.modules.dashboard.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.dashboard.entities.StockMaterialEntity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads the stock materials behind the inventory-analysis report, PAGE_SIZE a page. Each result
 * goes to the callback set with setOnStockMaterialDetailCb, on the main thread.
 */
class StockMaterialDetailWorker(val context: Context) {
    private val compositeDisposable = CompositeDisposable()
    private var stockMaterialDetailCb: ((Boolean, String, List<StockMaterialEntity>?) -> Unit)? = null

    fun setOnStockMaterialDetailCb(cb: (Boolean, String, List<StockMaterialEntity>?) -> Unit) {
        stockMaterialDetailCb = cb
    }

    /**
     * Cancels running requests and drops the callback; call when the screen is destroyed.
     */
    fun release() {
        compositeDisposable.clear()
        stockMaterialDetailCb = null
    }

    /**
     * page is zero-based: page 2 asks for offset 60, limit 30.
     */
    fun getStockMaterials(page: Int) {
        ApiManager.getApiService(context).stockMaterials(page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<StockMaterialEntity>>() {
                    override fun onSuccess(data: List<StockMaterialEntity>?) {
                        stockMaterialDetailCb?.invoke(true, "", data ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        stockMaterialDetailCb?.invoke(false, if (msg.isEmpty()) "加载失败" else msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }
                })
    }

    companion object {
        const val PAGE_SIZE = 30
    }
}
