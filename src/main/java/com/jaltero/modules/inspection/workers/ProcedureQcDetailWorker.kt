/*
 * Holds one work report's id and QC method from bind, then runs two server calls with them:
 * loadData fetches the QC detail for the bound callback, and updateQcTask posts a QC report and
 * answers its own callback. Every subscription goes into one CompositeDisposable, so unBind both
 * drops the bound callback and cancels what is in flight. bind must come before either call, since
 * both send the stored processingId.
 */
package com.jaltero.modules.inspection.workers

import android.content.Context
import com.google.gson.Gson
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.ProcedureQcDetail
import com.jaltero.modules.comm.entities.ImageParam
import com.jaltero.modules.inspection.entities.QcExecutionParams
import com.jaltero.modules.inspection.entities.QcSnCodeParam
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal

/**
 * One work report's QC (bind gives the report and the QC method): loads its detail into the bound
 * callback and sends QC reports for it.
 */
class ProcedureQcDetailWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * Null until bind; sent as it is to both calls.
     */
    private var processingId: Long? = null
    private var qcMethod: String? = null
    private var detailCb: ((Boolean, String?, ProcedureQcDetail?) -> Unit)? = null

    fun bind(processingId: Long?, qcMethod: String?, cb: (Boolean, String?, ProcedureQcDetail?) -> Unit) {
        this.processingId = processingId
        this.qcMethod = qcMethod
        detailCb = cb
    }

    fun unBind() {
        detailCb = null
        // clear, unlike dispose, cancels the running requests but leaves the container usable, so
        // the worker can be bound and loaded again.
        disposables.clear()
    }

    fun loadData() {
        ApiManager.getApiService(context).qcDetail(processingId, qcMethod)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<ProcedureQcDetail>() {
                    override fun onSuccess(data: ProcedureQcDetail?) {
                        // data may be null here and is passed on as null; success is carried by
                        // the flag alone.
                        detailCb?.invoke(true, null, data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        detailCb?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Sends a QC report of the bound work report; cb gets (true, null, null) or (false, the
     * server's message, its error code).
     */
    fun updateQcTask(staffId: Long?, quantity: BigDecimal?, status: Int?, comments: String?, images: List<ImageParam>?,
                     qcMethod: String?, qcItems: List<QcExecutionParams>?, snCodes: List<QcSnCodeParam>?,
                     cb: (Boolean, String?, Int?) -> Unit) {
        // Lists go to the server as JSON text, and a null list is sent as an empty one, e.g.
        // images = null gives "[]".
        val gson = Gson()
        ApiManager.getApiService(context).updateQcTask(processingId, staffId, quantity, status, comments,
                gson.toJson(images ?: emptyList<ImageParam>()), qcMethod, gson.toJson(qcItems ?: emptyList<QcExecutionParams>()),
                gson.toJson(snCodes ?: emptyList<QcSnCodeParam>()))
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        // The bound callback serves only as a sign that the screen is still
                        // attached: after unBind, the report's own cb is no longer called.
                        if (detailCb != null) cb(true, null, null)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        if (detailCb != null) cb(false, msg, code)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}
