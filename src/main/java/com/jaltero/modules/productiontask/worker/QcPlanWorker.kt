/*
 * Loads zero-based pages of the QC plans of one procedure and marks the plan whose id matches
 * qcPlanId. Results go to the callback set with bind, and unBind cancels a pending request through
 * the shared disposables.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.productiontask.entities.CanSelectQcStandard
import com.jaltero.modules.productiontask.entities.QcStandardItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Pages of a procedure's QC plans, the plan in use marked. */
class QcPlanWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String, List<CanSelectQcStandard>?) -> Unit)? = null

    fun bind(cb: (Boolean, String, List<CanSelectQcStandard>?) -> Unit) {
        callback = cb
    }

    fun getQcStandards(page: Int, procedureId: Long, qcPlanId: Long) {
        ApiManager.getApiService(context).qcPlans(procedureId, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<QcStandardItem>>() {
                    override fun onSuccess(data: List<QcStandardItem>?) {
                        // Each plan is wrapped with a flag that is true only when its id equals
                        // qcPlanId; plans 5 and 8 with qcPlanId 8 give false and true. Null data
                        // gives a null list, not an empty one.
                        callback?.invoke(true, "", data?.map { CanSelectQcStandard(it.id == qcPlanId, it) })
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // On failure the list is null and msg carries the reason.
                        callback?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Cancels pending requests; the callback stays set.
     */
    fun unBind() {
        disposables.clear()
    }

    companion object {
        const val PAGE_SIZE = 30
    }
}
