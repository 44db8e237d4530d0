/*
 * Sends the create call on an IO thread and delivers the outcome on the main thread, mapped onto
 * the two callbacks. Any returned data is ignored, and a failure passes only its message. The
 * subscription is registered through addDisposable.
 */
package com.minovia.orderprocurement.procurement.viewmodel

import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import com.minovia.orderprocurement.api.procurementApiService
import io.reactivex.disposables.Disposable

class MakeProcurementViewModel : BaseProcurementViewModel() {

    /** Creates the procurement order from the form's fields. */
    fun createProcurementOrder(map: HashMap<String, Any>, onSuccess: () -> Unit, onFailed: (msg: String) -> Unit) {
        procurementApiService().createProcurementOrder(map)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    // The response body is discarded; only success is reported.
                    override fun onSuccess(data: Any?) = onSuccess()

                    override fun onFailed(code: Int, msg: String) = onFailed(msg)

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }
                })
    }
}
