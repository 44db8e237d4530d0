/*
 * Fetches the production progress of one sales order. initParam must come first because it sets
 * both the order id and the callback; after that, getOrderProgress may be called again to refresh.
 * The answer arrives on the main thread, and the subscription joins disposables.
 */
package com.jaltero.modules.order.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.productiontask.entities.OrderProgressBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Loads a sales order's production progress; the callback gets (success, progress, error message). */
class OrderProgressWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * Stays 0 until initParam runs and is sent as it is.
     */
    private var orderId: Long = 0
    private var callback: ((Boolean, OrderProgressBean?, String?) -> Unit)? = null

    fun initParam(orderId: Long, cb: (Boolean, OrderProgressBean?, String?) -> Unit) {
        this.orderId = orderId
        callback = cb
    }

    fun getOrderProgress() {
        ApiManager.getApiService(context).getOrderProgress(orderId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<OrderProgressBean>() {
                    override fun onSuccess(data: OrderProgressBean?) {
                        // The argument order here is success, then data, then message, unlike the
                        // workers that pass the message second.
                        callback?.invoke(true, data, null)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.invoke(false, null, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}
