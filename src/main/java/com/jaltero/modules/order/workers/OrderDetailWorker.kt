/*
 * Runs the one-shot actions of an order's detail screen: process audit, finishing the audit,
 * confirming receipt, revoking that confirmation and abandoning the order. Each public method
 * builds its API call and passes it, with the caller's callback, to act. act handles the threading
 * and turns the response into success or the server's message. Callbacks are given per call, so
 * several actions may be in flight at once.
 */
package com.jaltero.modules.order.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.order.entities.OrderProcessAuditParam
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** The actions of the order detail; each callback gets (success, error message). */
class OrderDetailWorker(val context: Context) {
    private val disposables = CompositeDisposable()

    fun processAudit(param: OrderProcessAuditParam, cb: (Boolean, String?) -> Unit) =
            act(ApiManager.getApiService(context).processAudit(param), cb)

    fun orderAuditFinish(param: OrderProcessAuditParam, cb: (Boolean, String?) -> Unit) =
            act(ApiManager.getApiService(context).orderAuditFinish(param), cb)

    fun orderConfirmReceive(param: OrderProcessAuditParam, cb: (Boolean, String?) -> Unit) =
            act(ApiManager.getApiService(context).orderConfirmReceive(param), cb)

    fun orderConfirmReceiveRevoke(param: OrderProcessAuditParam, cb: (Boolean, String?) -> Unit) =
            act(ApiManager.getApiService(context).orderConfirmReceiveRevoke(param), cb)

    fun abandonOrder(orderId: Long, cb: (Boolean, String?) -> Unit) =
            act(ApiManager.getApiService(context).abandonOrder(orderId), cb)

    /**
     * Every action goes through here. The response body is ignored, so success carries only true
     * with a null message, and failure carries false with the server's message. Each subscription
     * joins disposables.
     */
    private fun act(call: Observable<DataResp<Any>>, cb: (Boolean, String?) -> Unit) {
        call.compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) = cb(true, null)

                    override fun onFailed(code: Int, msg: String) = cb(false, msg)

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}
