package com.jaltero.procedure.module.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.procedure.module.entities.MachineTaskInfo
import com.jaltero.procedure.module.entities.MachineTaskSet
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The machines of a procedure, PAGE_SIZE a page, with the status filter and the search last set.
 * Each page reaches machinesCb on the main thread.
 */
class ProcedureMachineTaskWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var procedureId = 0L
    private var status: List<Int> = emptyList()
    private var search: String? = null

    var machinesCb: ((Boolean, String?, MachineTaskSet) -> Unit)? = null

    fun initParam(procedureId: Long) {
        this.procedureId = procedureId
    }

    /** Page 0 again. */
    fun refresh() = loadMachines(0)

    /** Only machines in these statuses (none: all), from page 0. */
    fun filter(status: List<Int>) {
        this.status = status
        refresh()
    }

    /** Only machines matching the search (null or blank: all), from page 0. */
    fun search(search: String?) {
        this.search = search?.takeIf { it.isNotBlank() }
        refresh()
    }

    fun loadMachines(page: Int) {
        ApiManager.getApiService(context)
                .getProcedureMachineTasks(procedureId, status.takeIf { it.isNotEmpty() }?.joinToString(","), search, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<MachineTaskInfo>>() {
                    override fun onSuccess(data: List<MachineTaskInfo>?) {
                        machinesCb?.invoke(true, null, MachineTaskSet(page, data ?: emptyList()))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        machinesCb?.invoke(false, msg, MachineTaskSet(page))
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun cancel() = disposables.clear()

    companion object {
        const val PAGE_SIZE = 20
    }
}
