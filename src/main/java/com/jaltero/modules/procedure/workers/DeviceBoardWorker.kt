/*
 * Sends each device-board request through the one private call, which runs it through
 * RxSchedulers.io_main() and reports back through a ResultObserver. The public methods only build
 * their request from ApiManager and hand it, with their callback, to call. Every subscription goes
 * into one shared CompositeDisposable, so cancel reaches any request still pending, whichever
 * method started it.
 */
package com.jaltero.modules.procedure.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.procedure.entities.MachineBean
import com.jaltero.modules.procedure.entities.MachineGroups
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The device board's calls: its groups (add, rename, delete), the machines of a group and moving a
 * machine to a slot of a group. Each answer goes to its callback as (success, data, message).
 */
class DeviceBoardWorker(val context: Context) {
    /**
     * cancel uses clear, not dispose, so the container stays usable and requests made after a
     * cancel still run.
     */
    private val disposables = CompositeDisposable()

    fun getMachineGroups(cb: (Boolean, ArrayList<MachineGroups>?, String) -> Unit) =
            call(ApiManager.getApiService(context).machineGroups(), cb)

    fun addGroup(name: String, cb: (Boolean, MachineGroups?, String) -> Unit) =
            call(ApiManager.getApiService(context).addMachineGroup(name), cb)

    fun modificationDeviceName(groupId: Int, name: String, cb: (Boolean, MachineGroups?, String) -> Unit) =
            call(ApiManager.getApiService(context).renameMachineGroup(groupId, name), cb)

    fun deleteGroup(groupId: Int, cb: (Boolean, Any?, String) -> Unit) =
            call(ApiManager.getApiService(context).deleteMachineGroup(groupId), cb)

    fun getMachines(groupId: Int, cb: (Boolean, List<MachineBean>?, String) -> Unit) =
            call(ApiManager.getApiService(context).groupMachines(groupId), cb)

    /** Moves machine [machineId] from group [oldGroup] to slot [position] of group [groupId]. */
    fun moveMachine(oldGroup: Int, machineId: Int, groupId: Int, position: Int, cb: (Boolean, Any?, String) -> Unit) =
            call(ApiManager.getApiService(context).moveBoardMachine(machineId, oldGroup, groupId, position), cb)

    /**
     * Maps the observer's outcome onto the callback. Success gives (true, data, "") and data may
     * be null. Failure gives (false, null, the server's message); the error code is dropped.
     */
    private fun <T> call(request: Observable<DataResp<T>>, cb: (Boolean, T?, String) -> Unit) {
        request.compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<T>() {
                    override fun onSuccess(data: T?) {
                        cb(true, data, "")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        cb(false, null, msg)
                    }

                    // Registering the subscription here is what lets cancel stop a request before
                    // it answers.
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Requests already answered are unaffected, and pending ones never reach their callbacks.
     */
    fun cancel() {
        disposables.clear()
    }
}
