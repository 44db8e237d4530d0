package com.jaltero.procedure.module.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.procedure.entities.ProcedureEntity
import com.jaltero.procedure.module.entities.ProcedureTaskSet
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal
import java.util.Calendar

/**
 * The product tasks of a procedure, PAGE_SIZE a page, with the filter last set: search text (or a
 * scanned product's code), report status (1 can report, 2 cannot; 0 all), division status (1 not
 * divided, 2 divided; 0 all) and dates (dateStatusw 0 all, 1 today, 2 the range dataPairw, in
 * seconds). Results come on the main thread.
 */
class ProcedureTasksWorker(val context: Context) {
    companion object {
        const val PAGE_SIZE = 30
    }

    private val disposables = CompositeDisposable()
    private val api get() = ApiManager.getApiService(context)

    var procedureId = 0L
        private set
    var queryStr: String? = null
    var productCode: String? = null
    var status = 0
    var shareStatus = 0
    var dataPairw: Pair<String, String>? = null
    var dateStatusw = 0
    /** Whether the user may divide this procedure's tasks (from loadAttributes). */
    var canAssign = false
        private set
    var shareAssignee = 0
        private set
    /** The tasks loaded since page 0. */
    var itemCount = 0
        private set
    private var total = BigDecimal.ZERO
    private var qrScanSearch = false

    private var productsCb: ((Boolean, String?, ProcedureTaskSet?) -> Unit)? = null
    private var attributesCb: ((Boolean, String?) -> Unit)? = null

    private fun <T> call(observable: Observable<DataResp<T>>, callback: (Boolean, String, T?) -> Unit) {
        observable.compose(RxSchedulers.io_main()).subscribe(object : ResultObserver<T>() {
            override fun onSuccess(data: T?) = callback(true, "", data)
            override fun onFailed(code: Int, msg: String) = callback(false, msg, null)
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        })
    }

    fun initParam(procedureId: Long) {
        this.procedureId = procedureId
    }

    fun setProductsCb(cb: (Boolean, String?, ProcedureTaskSet?) -> Unit) {
        productsCb = cb
    }

    fun setAttributesCb(cb: (Boolean, String?) -> Unit) {
        attributesCb = cb
    }

    /** Searches by the scanned product's code too (productCode), not only by the text. */
    fun setQRScanSearch(scan: Boolean) {
        qrScanSearch = scan
    }

    /** The procedures that have production tasks. */
    fun loadProductionList(success: (ArrayList<ProcedureEntity>) -> Unit, fail: () -> Unit) =
            call(api.procedureTasks(false)) { ok, _, list -> if (ok) success(ArrayList(list.orEmpty())) else fail() }

    /** What the user may do with the procedure's tasks; then the attributes callback. */
    fun loadAttributes() = call(api.getProcedureAttributes(procedureId)) { ok, msg, data ->
        shareAssignee = data?.shareAssignee ?: 0
        canAssign = shareAssignee == 1
        attributesCb?.invoke(ok, msg)
    }

    /** One page of the tasks (page 0 starts the count again). */
    fun loadProducts(page: Int) {
        var start: String? = null
        var end: String? = null
        if (dateStatusw == 1) {
            val today = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }
            start = (today.timeInMillis / 1000).toString()
            today.add(Calendar.DAY_OF_MONTH, 1)
            end = (today.timeInMillis / 1000 - 1).toString()
        } else if (dateStatusw == 2) {
            start = dataPairw?.first?.takeIf { it.isNotBlank() }
            end = dataPairw?.second?.takeIf { it.isNotBlank() }
        }
        call(api.getProcedureProducts(procedureId, queryStr?.takeIf { it.isNotBlank() },
                productCode?.takeIf { qrScanSearch && it.isNotBlank() }, status.takeIf { it != 0 },
                shareStatus.takeIf { it != 0 }, start, end, page * PAGE_SIZE, PAGE_SIZE)) { ok, msg, list ->
            if (!ok) {
                productsCb?.invoke(false, msg, null)
                return@call
            }
            if (page == 0) {
                itemCount = 0
                total = BigDecimal.ZERO
            }
            itemCount += list.orEmpty().size
            list.orEmpty().forEach { total = total.add(it.ideallyProductNum ?: BigDecimal.ZERO) }
            productsCb?.invoke(true, msg, ProcedureTaskSet(list.orEmpty(), total))
        }
    }

    fun cancel() = disposables.clear()
}
