/*
 * Loads zero-based pages of the QC records for one item of a work order, optionally narrowed by
 * procedures and by SN. Results go to the callback set with setCallback, and nothing is delivered
 * before that. unBind clears the shared disposables to cancel a pending load.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.productiontask.entities.QcHistoryBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Pages (PAGE_SIZE, from 0) of the QC records of a product of a production order, by procedures and SN. */
class QcHistoryWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String, MutableList<QcHistoryBean>?) -> Unit)? = null

    fun setCallback(cb: (Boolean, String, MutableList<QcHistoryBean>?) -> Unit) {
        callback = cb
    }

    fun loadData(workOrderId: Long, itemId: String, querySn: String?, procedureId: List<Long>?, page: Int) {
        // A null or empty procedure list means no procedure filter; otherwise the ids are joined,
        // so [4, 9] becomes "4,9".
        val procedures = if (procedureId.isNullOrEmpty()) null else procedureId.joinToString(",")
        ApiManager.getApiService(context)
                .qcHistory(workOrderId, itemId, procedures, if (querySn.isNullOrBlank()) null else querySn, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<QcHistoryBean>>() {
                    override fun onSuccess(data: List<QcHistoryBean>?) {
                        // Null data becomes an empty mutable list, so success always delivers a
                        // list.
                        callback?.invoke(true, "", data?.toMutableList() ?: mutableListOf())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // An empty failure message is replaced by a fixed fallback text.
                        callback?.invoke(false, if (msg.isEmpty()) "加载失败" else msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun unBind() = disposables.clear()

    companion object {
        const val PAGE_SIZE = 30
    }
}
