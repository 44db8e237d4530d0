/*
 * Every call goes through result(), which subscribes to the request at once and keeps the latest
 * outcome in a BehaviorSubject. A screen that subscribes later still receives that outcome.
 * Failures arrive as an NCResult with success set to false and a message, not as stream errors.
 * Paging is turned into start and length offsets.
 */
package com.minovia.orderprocurement.procurement.viewmodel

import com.jaltero.ncbase.network.BaseViewModel
import com.jaltero.ncbase.network.NCResult
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.ResultData
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncbase.service.model.CustomerModel
import com.minovia.orderprocurement.api.commApiService
import com.minovia.orderprocurement.api.procurementApiService
import com.minovia.orderprocurement.procurement.model.ProcurementAuditParams
import com.minovia.orderprocurement.procurement.model.ProcurementListModel
import com.minovia.orderprocurement.procurement.model.ProcurementStockMaterialModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The calls of the procurement list, its search and the approval actions. */
class ProcurementListViewModel : BaseViewModel() {

    /**
     * One page (30 rows) of orders: keyword, statuses, type, supplier, date kind and range,
     * custom-field conditions (JSON).
     */
    fun procurements(page: Int, search: String?, status: List<Int>?, type: Int?, supplierId: Long?,
                     dateFilterType: Int?, filterDate: Pair<Date?, Date?>?, fields: String?): Observable<NCResult<List<ProcurementListModel>>> {
        // A new formatter is made for each call, for the start and end dates.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // Example: page 2 gives start 60 and length 30, and statuses [1, 2] are sent as "1,2". A
        // blank keyword and missing dates are sent as null.
        return result(procurementApiService().procurements(
                search = search?.takeIf { it.isNotBlank() },
                supplierIds = supplierId?.toString(),
                procurementOrderStatus = status?.joinToString(","),
                procurementOrderType = type,
                searchType = dateFilterType,
                startTime = filterDate?.first?.let { format.format(it) },
                endTime = filterDate?.second?.let { format.format(it) },
                fields = fields,
                start = page * PAGE_SIZE,
                length = PAGE_SIZE))
    }

    /** One page (50 rows) of suppliers whose name holds search. */
    fun getSuppliers(page: Int, search: String?): Observable<NCResult<List<CustomerModel>>> =
            result(commApiService().getSuppliers(search, 2, page * 50, 50))

    /**
     * The item ids are sent as a single comma-joined string.
     */
    fun getProcurementStockMaterial(itemIds: List<String>): Observable<NCResult<List<ProcurementStockMaterialModel>>> =
            result(procurementApiService().getProcurementStockMaterial(itemIds.joinToString(",")))

    /** An approval action on a step: type 1 approve, 2 revoke, 3 reject. */
    fun procurementProcessAudit(procurementId: Long, nodeId: Long?, type: Int, delDraft: Boolean, reason: String? = null): Observable<NCResult<Any>> =
            result(procurementApiService().procurementProcessAudit(ProcurementAuditParams(procurementId, nodeId, type, delDraft, reason)))

    fun finishProcurementAudit(procurementId: Long): Observable<NCResult<Any>> =
            result(procurementApiService().finishProcurementAudit(procurementId))

    /** The answer of a call as one NCResult, delivered on the main thread (also to a late subscriber). */
    private fun <T> result(call: Observable<ResultData<T>>): Observable<NCResult<T>> {
        // Never completed: each subscriber gets the single outcome, including one that arrived
        // before it subscribed.
        val subject = BehaviorSubject.create<NCResult<T>>()
        // Subscribes immediately, so the request starts even if nobody ever subscribes to the
        // returned Observable.
        call.compose(RxSchedulers.io_main()).subscribe(object : ResponseObserver<T>() {
            override fun onSuccess(data: T?) = subject.onNext(NCResult(true, data))

            // The error code is dropped; only the message reaches the screen.
            override fun onFailed(code: Int, msg: String) = subject.onNext(NCResult(false, msg = msg))

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }
        })
        return subject
    }

    companion object {
        /**
         * Also read by both list screens: a page shorter than this means there is no next page.
         */
        const val PAGE_SIZE = 30
    }
}
