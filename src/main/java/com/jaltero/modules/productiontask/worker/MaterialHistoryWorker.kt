/*
 * Loads zero-based pages of a production order's material-use records and deletes single records.
 * Each kind of request reports through its own stored callback: bind sets the list callback and
 * setDeleteCallback sets the delete callback. If a result arrives before its callback is set, the
 * safe call drops it. unBind clears the shared disposables, which cancels pending requests of both
 * kinds.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.productiontask.entities.MaterialHistoryBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Pages (PAGE_SIZE, from 0) of a production order's material uses, and deleting one. */
class MaterialHistoryWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * Receives (success, error message, records); the message is empty on success and the records
     * are null on failure.
     */
    private var callback: ((Boolean, String, MutableList<MaterialHistoryBean>?) -> Unit)? = null
    private var deleteCallback: ((Boolean, String, Any?) -> Unit)? = null

    fun bind(cb: (Boolean, String, MutableList<MaterialHistoryBean>?) -> Unit) {
        callback = cb
    }

    fun setDeleteCallback(cb: (Boolean, String, Any?) -> Unit) {
        deleteCallback = cb
    }

    fun getMaterialHisList(billId: Long, page: Int) {
        // page 0 maps to offset 0 and page 2 to offset 60, with up to 30 records each.
        ApiManager.getApiService(context).materialHistory(billId, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<MaterialHistoryBean>>() {
                    override fun onSuccess(data: List<MaterialHistoryBean>?) {
                        // Null data becomes an empty mutable list, so a caller can append to it
                        // directly.
                        callback?.invoke(true, "", data?.toMutableList() ?: mutableListOf())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun delete(id: Long) {
        ApiManager.getApiService(context).deleteMaterialHistory(id)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        // The message is empty on success; data is whatever the server answered.
                        deleteCallback?.invoke(true, "", data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        deleteCallback?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Only cancels the pending requests; both callbacks stay set.
     */
    fun unBind() = disposables.clear()

    companion object {
        const val PAGE_SIZE = 30
    }
}
