/*
 * Fetches the staff list for one customer's orders. bind sets both the customer id and the
 * callback, so it must come before loadData. A null customer id is passed on to the service as
 * null. The answer arrives on the main thread, and the subscription joins disposables.
 */
package com.jaltero.modules.order.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.Staff
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Loads the staff who may own a customer's orders; the callback gets (success, error message, staff). */
class OrderStaffAuthWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var customerId: Long? = null
    private var callback: ((Boolean, String?, List<Staff>?) -> Unit)? = null

    fun bind(customerId: Long?, callback: (Boolean, String?, List<Staff>?) -> Unit) {
        this.customerId = customerId
        this.callback = callback
    }

    fun loadData() {
        ApiManager.getApiService(context).getOrderStaffs(customerId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<Staff>>() {
                    override fun onSuccess(data: List<Staff>?) {
                        // A null list becomes empty on success, so null in the list means failure.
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
}
