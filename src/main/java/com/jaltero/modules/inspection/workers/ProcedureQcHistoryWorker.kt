package com.jaltero.modules.inspection.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.QcHistory
import com.jaltero.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The QC records of one work report (bind): loaded into the bound callback, each able to delete
 * itself (QcHistory.deleteHandler).
 */
class ProcedureQcHistoryWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var processingId: Long? = null
    private var qcMethod: String? = null
    private var loadedMethod: String? = null
    private var historyCb: ((Boolean, String?, List<QcHistory>?) -> Unit)? = null

    fun bind(processingId: Long?, qcMethod: String?, cb: (Boolean, String?, List<QcHistory>?) -> Unit) {
        this.processingId = processingId
        this.qcMethod = qcMethod
        historyCb = cb
    }

    fun unBind() {
        historyCb = null
        disposables.clear()
    }

    /** The records of the bound QC method. */
    fun loadData() = load(qcMethod)

    /** The records of every QC method (the report was reached by scanning a product). */
    fun loadDataForMultiQc() = load(null)

    private fun load(method: String?) {
        loadedMethod = method
        ApiManager.getApiService(context).qcHistories(processingId, method)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<QcHistory>>() {
                    override fun onSuccess(data: List<QcHistory>?) {
                        val list = data ?: emptyList()
                        list.forEach { history -> history.deleteHandler = { onDeleted -> delete(history, onDeleted) } }
                        historyCb?.invoke(true, null, list)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        historyCb?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /** Deletes the record, then runs onDeleted, or without it reloads the list; a failure is toasted. */
    fun delete(history: QcHistory, onDeleted: (() -> Unit)? = null) {
        ApiManager.getApiService(context).deleteQcHistory(history.id)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        if (historyCb == null) return
                        if (onDeleted != null) onDeleted() else load(loadedMethod)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        if (historyCb != null) ToastUtil.show(context, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}
