/*
 * Fetches the waiting-task counts through the shared ApiManager service, caches them in indexTasks
 * and forwards them to the callback. Set the callback before loadData, or the answer is only
 * cached. cancel disposes a load that is still running.
 */
package com.jaltero.modules.index.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.index.entitties.IndexTaskEntity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Loads the waiting-task counts of the task tab; the callback gets them on the main thread. */
class IndexTaskWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * Gets (success, message, counts), with the counts null on failure.
     */
    private var indexTaskCb: ((Boolean, String, List<IndexTaskEntity>?) -> Unit)? = null

    /** The counts loaded last. */
    var indexTasks: List<IndexTaskEntity>? = null

    fun setIndexTaskCb(cb: (Boolean, String, List<IndexTaskEntity>?) -> Unit) {
        indexTaskCb = cb
    }

    fun loadData() {
        ApiManager.getApiService(context).indexTasks()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<IndexTaskEntity>>() {
                    override fun onSuccess(data: List<IndexTaskEntity>?) {
                        // Only a success replaces the cached counts; a failure leaves the last
                        // ones in place.
                        indexTasks = data
                        indexTaskCb?.invoke(true, "", data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        indexTaskCb?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * The container stays usable after clear, so loadData may be called again.
     */
    fun cancel() = disposables.clear()
}
