/*
 * Fetches the serial-number records of the QC record set by bind and hands them to the bound
 * callback; unBind drops the callback and cancels the request, so a late answer is ignored.
 */
package com.jaltero.modules.inspection.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.procedure.entities.SnRecordsBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Loads the serial numbers of one QC record (bind) into the bound callback. */
class QcHistorySnWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * 0 until bind is called.
     */
    private var qcExecutionId = 0L
    private var snCb: ((Boolean, String?, List<SnRecordsBean>?) -> Unit)? = null

    fun bind(qcExecutionId: Long, cb: (Boolean, String?, List<SnRecordsBean>?) -> Unit) {
        this.qcExecutionId = qcExecutionId
        snCb = cb
    }

    fun unBind() {
        snCb = null
        // clear rather than dispose, so the worker can be bound and loaded again.
        disposables.clear()
    }

    fun loadData() {
        ApiManager.getApiService(context).qcSnRecords(qcExecutionId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<SnRecordsBean>>() {
                    override fun onSuccess(data: List<SnRecordsBean>?) {
                        // A null list from the server reaches the callback as an empty list, so a
                        // success always carries a list.
                        snCb?.invoke(true, null, data ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        snCb?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}
