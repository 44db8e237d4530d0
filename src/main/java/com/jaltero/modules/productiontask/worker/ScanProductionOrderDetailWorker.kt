/*
 * Looks up a production order's product and its tasks by order number and item code, and reports
 * the result to onCallback. The caller assigns onCallback directly; a result that arrives while it
 * is null is dropped. cancel clears the disposables so a pending lookup is dropped.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.productiontask.entities.ScanProductionOrderBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Looks up a production order's product and its tasks by order number and item code. */
class ScanProductionOrderDetailWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * Receives (success, error message, result); set it before calling production.
     */
    var onCallback: ((Boolean, String, ScanProductionOrderBean?) -> Unit)? = null

    fun production(workOrderNumber: String, itemCode: String) {
        ApiManager.getApiService(context).scanProductionOrder(workOrderNumber, itemCode)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<ScanProductionOrderBean>() {
                    override fun onSuccess(data: ScanProductionOrderBean?) {
                        // Success can still carry a null result if the server returned no data.
                        onCallback?.invoke(true, "", data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // On failure the result is null and msg carries the reason.
                        onCallback?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun cancel() {
        disposables.clear()
    }
}
