/*
 * Loads the machines of one procedure task and changes a machine's state. bind must come first: it
 * stores the two section ids that loadData sends, passed on as given, including nulls, and the
 * callback that receives the list. Loads and state changes register in one CompositeDisposable, so
 * unBind silences both by clearing it and dropping the callback.
 */
package com.jaltero.modules.procedure.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.ProcedureMachineItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The machines of one procedure task (bind gives its procedure and product sections) and their
 * state changes. Load results go to the bound callback; unBind drops it and cancels what runs.
 */
class ProcedureMachineWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var procedureSectionId: Long? = null
    private var productsPSectionId: Long? = null
    private var machinesCb: ((Boolean, String?, List<ProcedureMachineItem>?) -> Unit)? = null

    fun bind(procedureSectionId: Long?, productsPSectionId: Long?, cb: (Boolean, String?, List<ProcedureMachineItem>?) -> Unit) {
        this.procedureSectionId = procedureSectionId
        this.productsPSectionId = productsPSectionId
        machinesCb = cb
    }

    fun unBind() {
        machinesCb = null
        // clear keeps the container usable, so a later bind and loadData work again.
        disposables.clear()
    }

    fun loadData() {
        ApiManager.getApiService(context).procedureMachines(procedureSectionId, productsPSectionId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<ProcedureMachineItem>>() {
                    override fun onSuccess(data: List<ProcedureMachineItem>?) {
                        // Success always hands on a non-null list, empty for a null body. Failure
                        // passes null and the server's message.
                        machinesCb?.invoke(true, null, data ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        machinesCb?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /** Sets the machine's state; cb gets (true, null) or (false, the server's message). */
    fun commitStatus(machineId: Long, status: Int, cb: (Boolean, String?) -> Unit) {
        ApiManager.getApiService(context).updateMachineStatus(machineId, status)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        // cb belongs to this single call, but it runs only while a machines
                        // callback is bound. After unBind, a state change that still finishes
                        // stays silent.
                        if (machinesCb != null) cb(true, null)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        if (machinesCb != null) cb(false, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}
