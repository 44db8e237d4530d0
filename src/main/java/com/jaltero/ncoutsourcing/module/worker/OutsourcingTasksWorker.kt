/*
 * Fetches one page of outsourcing tasks filtered by a numeric status and hands the outcome to a
 * single bound callback. Callers bind a callback, call loadData for each page, and unBind when
 * done. Each request's subscription is held in the shared CompositeDisposable, so unBind cancels
 * anything still pending, and results that arrive later are dropped because the callback is then
 * null.
 */
package com.jaltero.ncoutsourcing.module.worker

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncoutsourcing.api.apiService
import com.jaltero.ncoutsourcing.module.entities.OutSourceFilterParam
import com.jaltero.ncoutsourcing.module.entities.OutSourceTaskItem

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class OutsourcingTasksWorker(private val context: Context) {

    companion object {
        val PAGE_SIZE = 30
    }

    /**
     * Receives the success flag, the error message, the requested page and the task list. It stays
     * null until bind is called, so results that arrive earlier are discarded.
     */
    private var callback: ((Boolean, String?, Int, List<OutSourceTaskItem>?) -> Unit)? = null

    fun unBind() {
        // clear() disposes pending requests but keeps the container usable, so loadData can run
        // again after a later bind.
        disposables.clear()
        callback = null
    }

    fun bind(callback: (Boolean, String?, Int, List<OutSourceTaskItem>?) -> Unit) {
        this.callback = callback
    }

    private var param: OutSourceFilterParam? = null
    fun loadData(page: Int, status: Int) {
        param = null
        // Each status sets 1 at a different constructor position of the filter; for example,
        // status 3 fills the fourth argument, while status 6 fills the eighth and leaves the
        // seventh null. Any other status leaves param null.
        when (status) {
            0 -> param =
                    OutSourceFilterParam(1)
            1 -> {
                param =
                        OutSourceFilterParam(
                            null,
                            1
                        )
            }
            2 -> {
                param = OutSourceFilterParam(
                    null,
                    null,
                    1
                )
            }
            3 -> {
                param =
                        OutSourceFilterParam(
                            null,
                            null,
                            null,
                            1
                        )
            }
            4 -> {
                param =
                        OutSourceFilterParam(
                            null,
                            null,
                            null,
                            null,
                            1
                        )
            }
            5 -> {
                param =
                        OutSourceFilterParam(
                            null,
                            null,
                            null,
                            null,
                            null,
                            1
                        )
            }
            6 -> {
                param =
                        OutSourceFilterParam(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            1
                        )
            }
        }
        // When no status matches, the filter sent is an empty string rather than JSON.
        val filter = param?.run {
            Gson().toJson(this, object : TypeToken<OutSourceFilterParam>() {}.type)
        } ?: ""
        // The offset is PAGE_SIZE * page, so page 0 starts at 0 and page 2 starts at 60, each
        // asking for 30 items.
        context.apiService().outSourceTasks(filter, PAGE_SIZE * page, PAGE_SIZE)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResponseObserver<List<OutSourceTaskItem>>() {
                override fun onSuccess(data: List<OutSourceTaskItem>?) {
                    callback?.invoke(true, null, page, data)
                }

                override fun onFailed(code: Int, msg: String) {
                    callback?.invoke(false, msg, page, null)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

            })
    }
    private val disposables = CompositeDisposable()
}
