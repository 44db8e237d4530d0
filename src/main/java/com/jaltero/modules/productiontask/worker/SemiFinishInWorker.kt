/*
 * Reads the WIP of one production order that can go into stock, per procedure, and stores a batch
 * of it. Both calls use the workOrderId set by initParam, which must run first, and each call
 * takes its own callback. Their subscriptions share the disposables, so cancel drops either kind
 * of request while it is pending.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.productiontask.entities.SemiFinishBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal

/** The WIP of a production order that can go to stock, per procedure, and storing a batch of it. */
class SemiFinishInWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * Stays 0 until initParam runs; calls made before that use order id 0.
     */
    private var workOrderId = 0L

    /** One product's WIP at a procedure and the quantity to store. */
    class BatchIn(val productsPSectionId: Long, val quantity: BigDecimal)

    /**
     * Passed whole to wipBatchIn together with workOrderId; each entry pairs a procedure section
     * with the quantity to store.
     */
    class BatchInParamers(val batchIns: List<BatchIn>)

    fun initParam(workOrderId: Long) {
        this.workOrderId = workOrderId
    }

    fun getApplyInInventory(cb: (Boolean, ArrayList<SemiFinishBean>?, String) -> Unit) {
        ApiManager.getApiService(context).wipToStock(workOrderId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<SemiFinishBean>>() {
                    override fun onSuccess(data: List<SemiFinishBean>?) {
                        // A null body becomes an empty list; the message is empty on success.
                        cb(true, ArrayList(data ?: emptyList()), "")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // On failure the list is null and msg carries the reason.
                        cb(false, null, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun batchIn(param: BatchInParamers, cb: (Boolean, Any?, String) -> Unit) {
        // The batch is always sent for the stored workOrderId, not for an id inside param.
        ApiManager.getApiService(context).wipBatchIn(workOrderId, param)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        // data is whatever the server answered; the message is empty on success.
                        cb(true, data, "")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        cb(false, null, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun cancel() = disposables.clear()
}
