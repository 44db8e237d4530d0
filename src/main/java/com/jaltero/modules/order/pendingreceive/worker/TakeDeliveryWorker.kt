/*
 * The selection screen puts the chosen lines into selectedPendingList. requestTakeDelivery reads
 * them once, posts the receipt through Repository.takeDelivery, and reports loading, success or
 * error on takeDeliveryObservable.
 */
package com.jaltero.modules.order.pendingreceive.worker

import android.content.Context
import com.jaltero.api.Resource
import com.jaltero.modules.order.pendingreceive.entities.PendingReceiveItem
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/** Receives the selected pending lines with the date, logistics number and comment the user gives. */
class TakeDeliveryWorker(val context: Context) {
    val selectedPendingList = BehaviorSubject.create<List<PendingReceiveItem>>()
    /**
     * A PublishSubject: subscribe before requesting, or the result is missed.
     */
    val takeDeliveryObservable = PublishSubject.create<Resource<Any>>()

    fun requestTakeDelivery(date: String, logisticNumber: String, comment: String) {
        // If nothing has been selected yet, the request still goes out, with an empty items list.
        val items = selectedPendingList.value ?: emptyList()
        takeDeliveryObservable.onNext(Resource.loading(null))
        val param = mapOf(
                "receiveDate" to date,
                "logisticsNumber" to logisticNumber,
                "comment" to comment,
                "items" to items.map { mapOf("id" to it.id, "orderId" to it.orderId, "quantity" to it.currentAppliedQuantity) })
        // Repository.query already turns network errors into a failed RepoResult, so a success
        // callback is all that is needed here.
        Repository.takeDelivery(context, param).subscribe {
            if (it.isSuccess) {
                takeDeliveryObservable.onNext(Resource.success(it.data))
            } else {
                takeDeliveryObservable.onNext(Resource.error(it.errMsg, null))
            }
        }
    }
}
