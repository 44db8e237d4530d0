/*
 * Fetches one production order's operation log a page at a time, using the order id stored by
 * initParam. Each call takes its own callback, and cancel clears the shared disposables so that
 * pending requests are dropped.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.productiontask.entities.ProductOpLogBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads the operation log of one production order, PAGE_SIZE entries a page.
 */
class ProductLogWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * Stays 0 until initParam runs; a request made before that goes out with order id 0.
     */
    private var orderId: Long = 0

    fun initParam(orderId: Long) {
        this.orderId = orderId
    }

    /** page is zero-based; the callback gets (success, entries, error message). */
    fun getProductLogDate(page: Int, cb: (Boolean, ArrayList<ProductOpLogBean>?, String) -> Unit) {
        // Offset is page * PAGE_SIZE, so page 0 covers entries 0–9 and page 1 covers entries
        // 10–19.
        ApiManager.getApiService(context).productionOrderLogs(orderId, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<ProductOpLogBean>>() {
                    override fun onSuccess(data: List<ProductOpLogBean>?) {
                        // A null body becomes an empty list; the message is empty on success.
                        cb(true, ArrayList(data ?: emptyList()), "")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // An empty failure message is replaced by a fixed fallback text.
                        cb(false, null, if (msg.isEmpty()) "加载失败" else msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun cancel() = disposables.clear()

    companion object {
        const val PAGE_SIZE = 10
    }
}
