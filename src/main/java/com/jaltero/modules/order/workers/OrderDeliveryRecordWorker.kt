/*
 * Fetches the delivery records of one sales order and reports them to the callback set through
 * setOnOrderDeliveryRecordCb. Set the order id with initParam before calling getDeliveryRecord.
 * The request runs on an IO thread and answers on the main thread. Its subscription joins
 * disposables so that cancel can drop it.
 */
package com.jaltero.modules.order.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.order.entities.DeliveryRecordEntity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Loads a sales order's delivery records; the callback gets (success, error message, records). */
class OrderDeliveryRecordWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var orderId: Long? = null
    private var callback: ((Boolean, String, DeliveryRecordEntity?) -> Unit)? = null

    fun setOnOrderDeliveryRecordCb(cb: (Boolean, String, DeliveryRecordEntity?) -> Unit) {
        callback = cb
    }

    fun initParam(orderId: Long?) {
        this.orderId = orderId
    }

    fun getDeliveryRecord() {
        // A null order id, whether never set or passed as null, is sent as 0.
        ApiManager.getApiService(context).getDeliveryRecord(orderId ?: 0)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<DeliveryRecordEntity>() {
                    override fun onSuccess(data: DeliveryRecordEntity?) {
                        callback?.invoke(true, "", data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /** Drops the answers still to come. */
    fun cancel() {
        // clear disposes each pending subscription so no callback runs, and the worker stays
        // usable for later calls.
        disposables.clear()
    }
}
