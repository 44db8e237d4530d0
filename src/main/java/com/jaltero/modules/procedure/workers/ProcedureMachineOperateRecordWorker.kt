/*
 * Pages through a machine's operation records. bind stores the machine, the optional section
 * filters and the callback. Each loadData(page) asks for PAGE_SIZE records starting at page *
 * PAGE_SIZE and passes the result on. unBind drops the callback and clears pending requests, so an
 * answer that arrives later reaches nobody, and bind can be called again afterwards.
 */
package com.jaltero.modules.procedure.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.ProcedureMachineLogItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Loads a machine's operation records page by page (PAGE_SIZE a page) into the bound callback. */
class ProcedureMachineOperateRecordWorker(val context: Context) {
    companion object {
        const val PAGE_SIZE = 20
    }

    private val disposables = CompositeDisposable()
    private var machineId = 0L
    private var procedureSectionId: Long? = null
    private var productsPSectionId: Long? = null
    private var recordsCb: ((Boolean, String?, List<ProcedureMachineLogItem>?) -> Unit)? = null

    /** Section ids of 0 (not given) ask for the machine's records of every task. */
    fun bind(machineId: Long, procedureSectionId: Long, productsPSectionId: Long, cb: (Boolean, String?, List<ProcedureMachineLogItem>?) -> Unit) {
        this.machineId = machineId
        // takeIf turns 0 into null, so that filter is sent as null. For example, bind(5, 0, 7)
        // sends procedureSectionId null and productsPSectionId 7.
        this.procedureSectionId = procedureSectionId.takeIf { it != 0L }
        this.productsPSectionId = productsPSectionId.takeIf { it != 0L }
        recordsCb = cb
    }

    fun unBind() {
        recordsCb = null
        disposables.clear()
    }

    /** page counts from 0. */
    fun loadData(page: Int) {
        // The server gets an offset, not a page number: page 2 asks for 20 records starting at
        // offset 40.
        ApiManager.getApiService(context).machineOperateLogs(machineId, procedureSectionId, productsPSectionId, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<ProcedureMachineLogItem>>() {
                    override fun onSuccess(data: List<ProcedureMachineLogItem>?) {
                        // Success always carries a non-null list, empty when the body is null;
                        // only failure passes a null list, together with the message.
                        recordsCb?.invoke(true, null, data ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        recordsCb?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}
