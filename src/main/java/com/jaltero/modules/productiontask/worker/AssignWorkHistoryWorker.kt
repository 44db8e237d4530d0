/*
 * Requests one page of work reports, then reports the outcome once through the callback as success
 * with a list, or failure with a message. Results arrive on the main thread through
 * `RxSchedulers.io_main`. Every subscription is kept in `disposables`, so `cancel` stops requests
 * still in flight.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.productiontask.entities.AssignWorkHisBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads the work reports of one product of a production order, PAGE_SIZE a page, narrowed to some
 * procedures and to an SN code when given. Results go to the callback set with setHisListCallback.
 */
class AssignWorkHistoryWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String?, List<AssignWorkHisBean>?) -> Unit)? = null

    fun setHisListCallback(cb: (Boolean, String?, List<AssignWorkHisBean>?) -> Unit) {
        callback = cb
    }

    fun loadData(workOrderId: Long, itemId: String, procedureIds: List<Long>?, sn: String?, page: Int) {
        // A null or empty list sends null, meaning no procedure filter, and [3, 7] is sent as
        // "3,7". A blank SN code is likewise sent as null.
        val procedures = if (procedureIds.isNullOrEmpty()) null else procedureIds.joinToString(",")
        // The page becomes `page * PAGE_SIZE` and `PAGE_SIZE`. Page 0 sends 0 and 30, and page 2
        // sends 60 and 30.
        ApiManager.getApiService(context)
                .workReportHistory(workOrderId, itemId, procedures, if (sn.isNullOrBlank()) null else sn, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<AssignWorkHisBean>>() {
                    override fun onSuccess(data: List<AssignWorkHisBean>?) {
                        // Null data becomes an empty list, so a success callback always gets a
                        // list.
                        callback?.invoke(true, null, data ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // An empty failure message is replaced by a fixed fallback text, so the
                        // callback always has something to show.
                        callback?.invoke(false, if (msg.isEmpty()) "加载失败" else msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * `clear` disposes pending requests without dropping the container, so `loadData` can run
     * again afterwards.
     */
    fun cancel() = disposables.clear()

    companion object {
        const val PAGE_SIZE = 30
    }
}
