package com.jaltero.modules.dashboard.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.dashboard.entities.ProcedureBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads the procedures the quality report can be drawn for (ProcedureFilterView), PAGE_SIZE a
 * page, optionally narrowed by a name search. Results go to the callback given to bind, on the
 * main thread; unBind drops it and cancels a load still running.
 */
class QualityReportWorker(val context: Context) {
    private val compositeDisposable = CompositeDisposable()
    private var procedureCb: ((Boolean, String?, List<ProcedureBean>?) -> Unit)? = null

    fun bind(cb: (Boolean, String?, List<ProcedureBean>?) -> Unit) {
        procedureCb = cb
    }

    fun unBind() {
        procedureCb = null
        compositeDisposable.clear()
    }

    /**
     * page is zero-based (page 1 asks for offset 30); a blank search lists every procedure.
     */
    fun loadProcedure(page: Int, search: String? = null) {
        val query = if (search.isNullOrBlank()) null else search.trim()
        ApiManager.getApiService(context).reportProcedures(query, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<ProcedureBean>>() {
                    override fun onSuccess(data: List<ProcedureBean>?) {
                        procedureCb?.invoke(true, null, data ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        procedureCb?.invoke(false, if (msg.isEmpty()) "加载失败" else msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }
                })
    }

    companion object {
        const val PAGE_SIZE = 30
    }
}
