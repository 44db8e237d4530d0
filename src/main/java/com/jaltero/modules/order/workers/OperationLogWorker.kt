/*
 * Fetches one page of a bill's operation log and hands the result to the callback set through
 * bind. Call bind before loadData, because a response that arrives while no callback is set is
 * dropped. The request runs off the main thread and answers on it, and its subscription is kept in
 * disposables.
 */
package com.jaltero.modules.order.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.order.entities.OperationLogBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Loads a page of a bill's operation log; the callback gets (success, error message, entries). */
class OperationLogWorker(val context: Context) {
    /**
     * Holds the subscription of each loadData call.
     */
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String?, List<OperationLogBean>?) -> Unit)? = null

    fun bind(callback: (Boolean, String?, List<OperationLogBean>?) -> Unit) {
        this.callback = callback
    }

    /**
     * offset and limit are passed through unchanged, and the server's list, even a null one, goes
     * to the callback as it is.
     */
    fun loadData(id: Long, type: Int, offset: Int, limit: Int) {
        ApiManager.getApiService(context).getOperationLogs(id, type, offset, limit)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<OperationLogBean>>() {
                    override fun onSuccess(data: List<OperationLogBean>?) {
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
