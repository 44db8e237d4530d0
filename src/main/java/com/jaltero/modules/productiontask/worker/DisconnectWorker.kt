/*
 * Sends one request that unlinks a work order from a sales order and reports the result through a
 * stored callback. initParam must run before cancelLink, because cancelLink reads the two ids and
 * the callback that initParam stores. The request's subscription goes into the shared
 * CompositeDisposable, and cancel clears it to drop a request that is still pending.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Unlinks a work order from a sales order; the callback gets (success, answer, error message). */
class DisconnectWorker(val context: Context) {
    /**
     * Holds each request's subscription; clear() disposes them but leaves the container usable for
     * later calls.
     */
    private val disposables = CompositeDisposable()
    private var orderId: Long? = null
    private var workOrderId: Long? = null
    private var callback: ((Boolean, Any?, String?) -> Unit)? = null

    fun initParam(orderId: Long?, workOrderId: Long?, cb: (Boolean, Any?, String?) -> Unit) {
        this.orderId = orderId
        this.workOrderId = workOrderId
        callback = cb
    }

    fun cancelLink() {
        // Either id may be null, either because initParam was given nulls or because it never ran;
        // the ids are passed to the API as they are.
        ApiManager.getApiService(context).cancelLinkProduction(orderId, workOrderId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any?>() {
                    override fun onSuccess(data: Any?) {
                        // On success the answer is whatever the server returned, and the error
                        // message is null.
                        callback?.invoke(true, data, null)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // On failure the answer is null and msg carries the reason.
                        callback?.invoke(false, null, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun cancel() = disposables.clear()
}
