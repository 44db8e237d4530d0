/*
 * Runs two independent requests, each answering through the callback passed with that call.
 * Despite its name, `consumeMaterial` only loads the order's remaining materials and turns them
 * into rows. `confirmConsumeMaterial` sends the consumption itself. Both subscriptions share one
 * CompositeDisposable, so `cancel` stops whichever is still running.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.procedure.entities.ConsumeMaterialBean
import com.jaltero.modules.productiontask.entities.PlanMaterialBean
import com.jaltero.modules.productiontask.entities.ReturnMaterialItemBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** The remaining materials of a production order as rows to consume, and the consumption itself. */
class ConsumeMaterialWorker(val context: Context) {
    private val disposables = CompositeDisposable()

    fun consumeMaterial(orderId: Long, cb: (Boolean, List<ReturnMaterialItemBean>?, String) -> Unit) {
        ApiManager.getApiService(context).getPlanMaterials(orderId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<PlanMaterialBean>() {
                    override fun onSuccess(data: PlanMaterialBean?) {
                        // The rows come from `ReturnMaterialWorker.formatData`, using a new
                        // instance on the same context. The data is handed over even when null,
                        // and the message is empty on success.
                        cb(true, ReturnMaterialWorker(context).formatData(data), "")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // A failure gives a null list with the message as received.
                        cb(false, null, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun confirmConsumeMaterial(param: ConsumeMaterialBean, cb: (Boolean, Any?, String) -> Unit) {
        ApiManager.getApiService(context).consumeMaterial(param)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        // The server's reply is passed on untyped, since nothing here reads it.
                        cb(true, data, "")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // A failure gives null data with the message as received.
                        cb(false, null, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * `clear` disposes both kinds of request and keeps the container usable for later calls.
     */
    fun cancel() = disposables.clear()
}
