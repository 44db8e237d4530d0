/*
 * Fetches the approval processes for one bill type and wraps each one in a ReviewFlowBean. Set the
 * callback with setCallback before loadData. cancel disposes pending requests so their answers are
 * dropped, and loading may resume afterwards.
 */
package com.jaltero.modules.order.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.order.entities.ApprovalProcesses
import com.jaltero.modules.order.entities.ReviewFlowBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Loads the approval flows of a bill type; the callback gets (success, error message, flows). */
class ReviewFlowListWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String?, List<ReviewFlowBean>?) -> Unit)? = null

    fun setCallback(callback: (Boolean, String?, List<ReviewFlowBean>?) -> Unit) {
        this.callback = callback
    }

    fun cancel() {
        disposables.clear()
    }

    fun loadData(type: Int) {
        ApiManager.getApiService(context).getApprovalRocesses(type)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<ApprovalProcesses>>() {
                    override fun onSuccess(data: List<ApprovalProcesses>?) {
                        // Every process is wrapped with false as the second argument. A null list
                        // stays null rather than becoming empty.
                        callback?.invoke(true, null, data?.map { ReviewFlowBean(it, false) })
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
