/*
 * Fetches the machines available for a procedure, optionally within a procedure set, and wraps
 * each as a pickable row. A row is ticked when its id matches one of `selectedMachines`. The
 * result goes to the callback given in `bind`. `unBind` disposes pending requests but leaves that
 * callback in place.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.MachineItem
import com.jaltero.modules.productiontask.entities.CanSelectMachineItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** The machines free for a procedure; those already given to the assignee come ticked. */
class AvailableMachineWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String, List<CanSelectMachineItem>?) -> Unit)? = null

    fun bind(cb: (Boolean, String, List<CanSelectMachineItem>?) -> Unit) {
        callback = cb
    }

    fun getAvailableMachine(procedureId: Long, procedureSetId: Long?, selectedMachines: List<MachineItem>?) {
        ApiManager.getApiService(context).getAvailableMachines(procedureId, procedureSetId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<MachineItem>>() {
                    override fun onSuccess(data: List<MachineItem>?) {
                        // Matching is by id only. If machines 4 and 5 come back and
                        // `selectedMachines` holds id 4, then 4 is ticked and 5 is not. Null
                        // `selectedMachines` leaves every row unticked.
                        val ids = selectedMachines?.map { it.id } ?: emptyList()
                        // Null data is reported as success with a null list.
                        callback?.invoke(true, "", data?.map { CanSelectMachineItem(ids.contains(it.id), it) })
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // The failure message is passed on as given, with a null list.
                        callback?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Any request still running is disposed, so its callback will not fire. `getAvailableMachine`
     * may be called again later.
     */
    fun unBind() {
        disposables.clear()
    }
}
