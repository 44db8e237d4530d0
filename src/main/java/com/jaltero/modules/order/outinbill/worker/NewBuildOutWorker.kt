/*
 * Keeps the draft of a new stock bill in subjects that screens can both observe and read: the
 * stock type, the warehouse with its selected location, the product lines, and the image and file
 * attachments. Each attachment is uploaded separately by uploadAttachment, which writes its key
 * and url into the same object. confirmBuildStockBill then takes one snapshot of every subject,
 * keeps only attachments that have a key, posts the bill and reports loading, success or error on
 * confirmBuildStockBillObservable.
 */
package com.jaltero.modules.order.outinbill.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.Resource
import com.jaltero.bean.CartProduct
import com.jaltero.bean.Warehouse
import com.jaltero.modules.order.outinbill.entities.AttachmentInfo
import com.jaltero.ncbase.utils.SubjectList
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.net.URLConnection

/** The form of a new stock-out (type 1) or stock-in (type 2) bill, its uploads and its commit. */
class NewBuildOutWorker(val context: Context) {
    /**
     * Read through value when the bill is committed; if nothing was ever emitted, the bill goes
     * out with a null stockType.
     */
    val stockTypeObservable = BehaviorSubject.create<String>()
    val stockWarehouseObservable = BehaviorSubject.create<Warehouse>()
    val stockProductsObservable = SubjectList.create<CartProduct>()
    val imageAttachmentObservable = SubjectList.create<AttachmentInfo>()
    val fileAttachmentObservable = SubjectList.create<AttachmentInfo>()
    /**
     * A PublishSubject keeps no past value, so a screen must subscribe before calling
     * confirmBuildStockBill or it misses the result.
     */
    val confirmBuildStockBillObservable = PublishSubject.create<Resource<Any>>()

    /** Uploads the file; LOADING at once, then SUCCESS (key and url set) or ERROR. */
    fun uploadAttachment(info: AttachmentInfo): Observable<Resource<AttachmentInfo>> {
        // The same info object is changed in place and carried in every emitted Resource, so a
        // retried upload starts again from zero.
        info.progress = 0
        val file = File(info.path)
        // The MIME type is guessed from the file name's extension alone. A name it cannot map, for
        // example one with no extension, falls back to application/octet-stream, which is also the
        // part's content type.
        val type = URLConnection.guessContentTypeFromName(info.name) ?: "application/octet-stream"
        return ApiManager.getApiService(context)
                .uploadFile(info.name, type, MultipartBody.Part.createFormData("file", info.name,
                        RequestBody.create(MediaType.parse(type), file)))
                .map {
                    // A null ret counts as a failure.
                    if (it.ret == true) {
                        info.progress = 100
                        // confirmBuildStockBill filters attachments on key, so an attachment joins
                        // the bill only after this line has run.
                        info.key = it.data?.key
                        info.url = it.data?.url
                        Resource.success(info)
                    } else Resource.error(it.errorMsg, info)
                }
                .onErrorReturn { Resource.error(it.message, info) }
                .startWith(Resource.loading(info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /** Commits the bill: type, warehouse (and location), lines, uploaded attachments, comment, batch. */
    fun confirmBuildStockBill(type: Int, comment: String, batchNumber: String? = null) {
        // Read once. A warehouse with no selected location sends a null warehouseLocationId.
        val warehouse = stockWarehouseObservable.value
        val param = mapOf(
                "type" to type,
                "stockType" to stockTypeObservable.value,
                "warehouseId" to warehouse?.id,
                "warehouseLocationId" to warehouse?.selectedWarehouseLocation?.id,
                "comment" to comment,
                "batchNumber" to batchNumber,
                "products" to stockProductsObservable.map {
                    mapOf("itemId" to it.item_id, "qualifiedQuantity" to it.selectedQualifiedQuantity,
                            "unqualifiedQuantity" to it.selectedUnqualifiedQuantity,
                            "batchId" to it.selectedBatchId, "batchNumber" to it.selectedBatchNumber)
                },
                "attachments" to (imageAttachmentObservable + fileAttachmentObservable).filter { it.key != null }
                        .map { mapOf("name" to it.name, "key" to it.key, "url" to it.url) })
        // Emitted before the request is made, so the screen shows progress even if the call fails
        // at once.
        confirmBuildStockBillObservable.onNext(Resource.loading(null))
        ApiManager.getApiService(context).confirmBuildStockBill(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null ret is treated as a failure, and the server's errorMsg is carried in
                    // the error Resource.
                    if (it.ret == true) confirmBuildStockBillObservable.onNext(Resource.success(it.data))
                    else confirmBuildStockBillObservable.onNext(Resource.error(it.errorMsg, null))
                }, { confirmBuildStockBillObservable.onNext(Resource.error(it.message, null)) })
    }

    companion object {
        val TYPE_STOCK_OUT_LIST = listOf("销售出库", "生产领料", "报废出库", "其他出库")
        val TYPE_STOCK_IN_LIST = listOf("采购入库", "生产入库", "退料入库", "其他入库")
    }
}
