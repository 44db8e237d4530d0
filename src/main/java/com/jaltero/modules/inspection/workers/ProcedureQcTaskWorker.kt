package com.jaltero.modules.inspection.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.QcTaskSet
import com.jaltero.modules.inspection.entities.QcTaskListItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.Observable

/**
 * The QC tasks of one procedure (bind), filtered by status (0 all, 1 with inspectable work, 2
 * without) and QC method (null: all), and searched by bill number. Each load answers the bound
 * callback with the procedure's QC total and the rows.
 */
class ProcedureQcTaskWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var procedureId: Long? = null
    private var status = 0
    private var qcMethod: String? = null
    private var search: String? = null
    private var tasksCb: ((Boolean, String?, QcTaskSet?, List<QcTaskListItem>?) -> Unit)? = null

    fun bind(procedureId: Long?, cb: (Boolean, String?, QcTaskSet?, List<QcTaskListItem>?) -> Unit) {
        this.procedureId = procedureId
        tasksCb = cb
    }

    fun unBind() {
        tasksCb = null
        disposables.clear()
    }

    /** Keeps the filter for later loads and loads with it. */
    fun filter(status: Int, qcMethod: String?) {
        this.status = status
        this.qcMethod = qcMethod
        loadData()
    }

    /** Keeps the search text for later loads and loads with it. */
    fun search(query: String) {
        search = query
        loadData()
    }

    fun loadData() {
        disposables.clear()
        val api = ApiManager.getApiService(context)
        Observable.zip(api.qcTaskSet(procedureId), api.qcTasks(procedureId, status.takeIf { it != 0 }, qcMethod, search),
                BiFunction<DataResp<QcTaskSet>, DataResp<List<QcTaskListItem>>, DataResp<Pair<QcTaskSet?, List<QcTaskListItem>>>> { set, tasks ->
                    if (set.ret != true) DataResp(false, null, set.errorCode, set.errorMsg)
                    else if (tasks.ret != true) DataResp(false, null, tasks.errorCode, tasks.errorMsg)
                    else DataResp(true, Pair(set.data, tasks.data ?: emptyList()))
                })
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Pair<QcTaskSet?, List<QcTaskListItem>>>() {
                    override fun onSuccess(data: Pair<QcTaskSet?, List<QcTaskListItem>>?) {
                        tasksCb?.invoke(true, null, data?.first ?: QcTaskSet(), data?.second ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        tasksCb?.invoke(false, msg, null, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}
