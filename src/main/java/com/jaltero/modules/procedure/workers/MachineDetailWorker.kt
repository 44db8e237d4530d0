/*
 * Ties the requests for one machine to its Activity. The init block watches the application's
 * lifecycle callbacks and, when that same activity is destroyed, disposes every pending request
 * and unregisters itself. initParam must come before any call, since each request uses machineId,
 * which is 0 until then. getMachineDetail stores the loaded machine in machineDetail and hands it
 * to the callback set with setOnMachineDetailCb. The approve, reject and delete actions share act,
 * which toasts the outcome and runs a follow-up only on success.
 */
package com.jaltero.modules.procedure.workers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.procedure.entities.MachineDetailEntity
import com.jaltero.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * One machine on its detail screen: loads it (machineDetail, then the callback), approves or
 * rejects its pending changes (then reloads) and deletes it (then closes the screen with
 * RESULT_OK). Failures of those actions are toasted.
 */
class MachineDetailWorker(val activity: Activity) {
    private var machineId = 0L
    /**
     * Null until setOnMachineDetailCb is called; a load that answers before then only updates
     * machineDetail.
     */
    private var machineDetailCb: ((Boolean, String, MachineDetailEntity?) -> Unit)? = null
    private val disposables = CompositeDisposable()

    /**
     * The callbacks fire for every activity of the application, so the identity check keeps
     * another screen's destruction from cancelling this one's requests.
     */
    init {
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(a: Activity) {
                if (a !== activity) return
                // dispose, not clear: after this the container disposes any later add at once, so
                // a request started after destruction never reports.
                disposables.dispose()
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }

            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        })
    }

    /** The machine as loaded last. */
    var machineDetail: MachineDetailEntity? = null

    fun initParam(machineId: Long) {
        this.machineId = machineId
    }

    fun setOnMachineDetailCb(cb: (Boolean, String, MachineDetailEntity?) -> Unit) {
        machineDetailCb = cb
    }

    fun getMachineDetail() {
        ApiManager.getApiService(activity).machineDetail(machineId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<MachineDetailEntity>() {
                    // machineDetail is written before the callback runs, so the callback can read
                    // it. On failure it keeps the previous value.
                    override fun onSuccess(data: MachineDetailEntity?) {
                        machineDetail = data
                        machineDetailCb?.invoke(true, "", data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        machineDetailCb?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /** Approves the machine's pending changes. */
    fun accessMachine() = act(ApiManager.getApiService(activity).auditMachine(machineId, 4), "审核通过") { getMachineDetail() }

    /** Sends the machine's pending changes back to be changed. */
    fun rejectMachine() = act(ApiManager.getApiService(activity).auditMachine(machineId, 3), "已驳回") { getMachineDetail() }

    /**
     * Unlike approve and reject, success closes the screen instead of reloading. RESULT_OK goes
     * back to the screen that started this one, and finish leads to onActivityDestroyed above.
     */
    fun deleteMachine() = act(ApiManager.getApiService(activity).deleteMachine(machineId), "删除成功") {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    /**
     * Shared by the three actions. On success it toasts done and then runs then. On failure it
     * toasts the server's message and runs nothing, so the screen stays as it was.
     */
    private fun act(call: Observable<DataResp<Any>>, done: String, then: () -> Unit) {
        call.compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        ToastUtil.show(activity, done)
                        then()
                    }

                    override fun onFailed(code: Int, msg: String) {
                        ToastUtil.show(activity, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}
