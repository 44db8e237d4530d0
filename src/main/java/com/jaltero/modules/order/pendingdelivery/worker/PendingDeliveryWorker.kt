/*
 * Loads the pending-delivery groups as soon as it is constructed and again on every refresh. The
 * groups go to pendingDeliveryListObservable and the request's state goes to networkResult.
 */
package com.jaltero.modules.order.pendingdelivery.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.Resource
import com.jaltero.modules.order.pendingdelivery.entities.TimePolymerizeItem
import com.jaltero.ncbase.utils.SubjectList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/** The goods awaiting delivery, grouped by due day; loads them when made and on refresh. */
class PendingDeliveryWorker(val context: Context) {
    val pendingDeliveryListObservable = SubjectList.create<TimePolymerizeItem>()
    /**
     * A BehaviorSubject, so a screen that subscribes late still sees the last loading, success or
     * error state.
     */
    val networkResult = BehaviorSubject.create<Resource<String>>()

    init {
        refresh()
    }

    fun refresh() {
        networkResult.onNext(Resource.loading(null))
        ApiManager.getApiService(context).getPendingDeliveryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.ret == true) {
                        // A successful answer with null data empties the list. A failed request
                        // leaves the previous groups in place.
                        pendingDeliveryListObservable.replace(it.data ?: emptyList())
                        networkResult.onNext(Resource.success("success"))
                    } else {
                        networkResult.onNext(Resource.error(it.errorMsg, null))
                    }
                }, { networkResult.onNext(Resource.error(it.message, null)) })
    }
}
