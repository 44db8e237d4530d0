/*
 * Sends add-address and modify-address requests and turns each reply into an NCResult pushed
 * through a BehaviorSubject. Both public methods go through result, which subscribes at once. So
 * the request starts when the method is called, not when the caller subscribes. Because it is a
 * BehaviorSubject, a caller that subscribes after the reply still gets it. The subscription is
 * handed to BaseViewModel through addDisposable.
 */
package com.minovia.orderprocurement.comm.viewmodel

import com.jaltero.ncbase.network.BaseViewModel
import com.jaltero.ncbase.network.NCResult
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.ResultData
import com.jaltero.ncbase.network.RxSchedulers
import com.minovia.orderprocurement.api.commApiService
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/** Adds a delivery address to a supplier, or changes one. */
class AddressViewModel : BaseViewModel() {

    /**
     * A new address is tied to the customer by customerId, while modifyAddress identifies the
     * address itself by id.
     */
    fun addAddress(customerId: Long?, label: String, address: String, contacts: String, mobile: String,
                   countryId: Long?, provinceId: Long?, cityId: Long?, districtId: Long?, callingCode: String): Observable<NCResult<Any>> =
            result(commApiService().addAddress(customerId, label, address, contacts, mobile, countryId, provinceId, cityId, districtId, callingCode))

    fun modifyAddress(id: Long?, label: String, address: String, contacts: String, mobile: String,
                      countryId: Long?, provinceId: Long?, cityId: Long?, districtId: Long?, callingCode: String): Observable<NCResult<Any>> =
            result(commApiService().modifyAddress(id, label, address, contacts, mobile, countryId, provinceId, cityId, districtId, callingCode))

    /**
     * The subject gets exactly one item per reply and is never completed. For example, a failure
     * with message m becomes NCResult(false, msg = m), while a success carries the server's data.
     */
    private fun result(call: Observable<ResultData<Any>>): Observable<NCResult<Any>> {
        val subject = BehaviorSubject.create<NCResult<Any>>()
        call.compose(RxSchedulers.io_main()).subscribe(object : ResponseObserver<Any>() {
            override fun onSuccess(data: Any?) = subject.onNext(NCResult(true, data))

            override fun onFailed(code: Int, msg: String) = subject.onNext(NCResult(false, msg = msg))

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }
        })
        // The subject is returned typed as an Observable, so callers can only listen and cannot
        // push results themselves.
        return subject
    }
}
