package com.jaltero.modules.procedure.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.procedure.entities.ProcedureEntity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads the procedures with open QC tasks (isQc) or production tasks; the result goes to the
 * callback set with setProcedureListCb, on the main thread. cancel drops a load still running.
 */
class ProcedureWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var procedureListCb: ((Boolean, String, List<ProcedureEntity>?) -> Unit)? = null

    fun setProcedureListCb(cb: (Boolean, String, List<ProcedureEntity>?) -> Unit) {
        procedureListCb = cb
    }

    fun loadData(isQc: Boolean) {
        ApiManager.getApiService(context).procedureTasks(isQc)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<ProcedureEntity>>() {
                    override fun onSuccess(data: List<ProcedureEntity>?) {
                        procedureListCb?.invoke(true, "", data ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        procedureListCb?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun cancel() {
        procedureListCb = null
        disposables.clear()
    }
}
