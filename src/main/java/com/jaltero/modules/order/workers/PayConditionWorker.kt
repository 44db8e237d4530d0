/*
 * Fetches the list of payment terms and hands it to the callback set through bind, which must come
 * before loadData. unBind clears the callback and disposes every pending request, so no answer
 * arrives after it. The worker can then be bound again and reloaded.
 */
package com.jaltero.modules.order.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.PayConditionItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Loads the payment terms; the callback gets (success, error message, terms). */
class PayConditionWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String?, List<PayConditionItem>?) -> Unit)? = null

    fun bind(callback: (Boolean, String?, List<PayConditionItem>?) -> Unit) {
        this.callback = callback
    }

    fun unBind() {
        callback = null
        disposables.clear()
    }

    fun loadData() {
        ApiManager.getApiService(context).getPayConditions()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<PayConditionItem>>() {
                    override fun onSuccess(data: List<PayConditionItem>?) {
                        // A null list on success is passed on as null, so callers must handle null
                        // even when success is true.
                        callback?.invoke(true, null, data)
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
