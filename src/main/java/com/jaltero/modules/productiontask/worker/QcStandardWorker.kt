/*
 * Loads zero-based pages of QC standards and marks the one whose id matches selectedId; these
 * pages go to the callback set with bind. It also changes the standard of a procedure task, which
 * reports to a callback passed with that call. Both requests share the disposables, so unBind
 * cancels either kind while it is pending.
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

/** Pages of QC standards (the one in use marked) and the change of a procedure task's standard. */
class QcStandardWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * Receives (success, error message, standards); the message is empty on success.
     */
    private var callback: ((Boolean, String, List<CanSelectQcStandard>?) -> Unit)? = null

    fun bind(cb: (Boolean, String, List<CanSelectQcStandard>?) -> Unit) {
        callback = cb
    }

    fun getQcStandards(page: Int, selectedId: Long) {
        // Offset is page * 30, so page 1 starts at 30.
        ApiManager.getApiService(context).qcStandards(page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<QcStandardItem>>() {
                    override fun onSuccess(data: List<QcStandardItem>?) {
                        // The flag is true only for the standard whose id equals selectedId. Null
                        // data gives a null list rather than an empty one.
                        callback?.invoke(true, "", data?.map { CanSelectQcStandard(it.id == selectedId, it) })
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Uses its own callback, not the one from bind, so it works without bind; unBind still cancels
     * it while it is pending.
     */
    fun changeQcStandards(processingTaskId: Long, qcStandardId: Long, cb: (Boolean, String, Any?) -> Unit) {
        ApiManager.getApiService(context).changeQcStandards(processingTaskId, qcStandardId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any?>() {
                    override fun onSuccess(data: Any?) {
                        // data is whatever the server answered; the message is empty on success.
                        cb(true, "", data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        cb(false, msg, null)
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
