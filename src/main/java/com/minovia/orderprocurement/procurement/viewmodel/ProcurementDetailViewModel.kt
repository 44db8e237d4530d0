/*
 * Loads a procurement order's detail, receive records, return records and payment records from the
 * API. It caches each result in a read-only property and passes it to the one callback registered
 * through the matching subscribe method. Actions such as abandon, delete, comment, attachment
 * upload and receive each return a BehaviorSubject that emits a single NCResult when the request
 * finishes. Record actions go through recordAction, which reloads the receive and return records
 * on success and then notifies the record-changed callback. buildDetailListData flattens the
 * cached data into typed rows and leaves out any section whose data has not loaded yet.
 */
package com.minovia.orderprocurement.procurement.viewmodel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.minovia.nccomponents.model.AttachmentModel
import com.minovia.orderprocurement.api.commApiService
import com.minovia.orderprocurement.api.procurementApiService
import com.minovia.orderprocurement.comm.model.AbandonRecord
import com.minovia.orderprocurement.comm.model.PaymentRecordModel
import com.minovia.orderprocurement.comm.model.ReturnAbandonRecord
import com.minovia.orderprocurement.comm.model.ReturnRecord
import com.minovia.orderprocurement.procurement.model.ReceiveRecord
import com.minovia.orderprocurement.comm.model.PendingRecord
import com.minovia.orderprocurement.comm.model.ReturnRecordsModel
import com.minovia.orderprocurement.procurement.model.ProcurementDetailDataItem
import com.minovia.orderprocurement.procurement.model.ProcurementDetailModel
import com.minovia.orderprocurement.procurement.model.ProcurementReceiveRecordModel
import com.minovia.orderprocurement.procurement.model.ReceiveInventoryParam
import com.jaltero.ncbase.network.BaseViewModel
import com.jaltero.ncbase.network.NCResult
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.math.BigDecimal

class ProcurementDetailViewModel : BaseViewModel() {
    /**
     * Set only when getDetail succeeds, and a failed reload keeps the old value. Its orderId is
     * the order key for addComment, abandonRecord, deleteRecord, abandonReturnRecord,
     * updateAttachment and recordAction's reloads, so those send a null id until a detail has
     * loaded.
     */
    var detail: ProcurementDetailModel? = null
        private set

    /**
     * After loading, each toReceive entry carries a product taken from this model's products map.
     * buildDetailListData also writes products into the cached inventories, so the model is
     * changed in place.
     */
    var receiveRecords: ProcurementReceiveRecordModel? = null
        private set

    /**
     * Replaced on each successful getReturnRecords. buildDetailListData fills the product of each
     * nested record from its items map.
     */
    var returnRecords: ReturnRecordsModel? = null
        private set

    /**
     * Replaced on each successful getPaymentRecords. Any non-null value makes buildDetailListData
     * add the payment section, even when it holds no payments.
     */
    var paymentRecords: PaymentRecordModel? = null
        private set

    /**
     * Each result slot holds one callback, so subscribing again replaces the earlier one. While a
     * slot is null, results are only cached.
     */
    private var mDetailObserver: ((NCResult<ProcurementDetailModel>) -> Unit)? = null

    private var mReceiveRecordObserver: ((NCResult<ProcurementReceiveRecordModel>) -> Unit)? = null
    private var mReturnRecordObserver: ((NCResult<ReturnRecordsModel>) -> Unit)? = null
    private var mPaymentRecordObserver: ((NCResult<PaymentRecordModel>) -> Unit)? = null

    /**
     * Returns this so the four subscribe calls can be chained before the first load.
     */
    fun subscribeDetail(observer: (NCResult<ProcurementDetailModel>) -> Unit): ProcurementDetailViewModel {
        mDetailObserver = observer
        return this
    }

    fun subscribeReceiveRecords(observer: (NCResult<ProcurementReceiveRecordModel>) -> Unit): ProcurementDetailViewModel {
        mReceiveRecordObserver = observer
        return this
    }

    fun subscribeReturnRecords(observer: (NCResult<ReturnRecordsModel>) -> Unit): ProcurementDetailViewModel {
        mReturnRecordObserver = observer
        return this
    }

    fun subscribePaymentRecords(observer: (NCResult<PaymentRecordModel>) -> Unit): ProcurementDetailViewModel {
        mPaymentRecordObserver = observer
        return this
    }

    /**
     * The value is cached before the callback runs, so the callback can call buildDetailListData
     * and see the new detail. On failure only the message is passed on and the cached detail
     * stays.
     */
    fun getDetail(procurementId: Long?) {
        procurementApiService().procurementDetail(procurementId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<ProcurementDetailModel>() {
                    override fun onSuccess(data: ProcurementDetailModel?) {
                        detail = data
                        mDetailObserver?.invoke(NCResult(true, data = data))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        mDetailObserver?.invoke(NCResult(false, msg = msg))
                    }

                    // Each request's Disposable is handed to addDisposable, as in every request in
                    // this class.
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
    }

    fun getReceiveRecords(procurementId: Long?) {
        procurementApiService().procurementReceiveRecord(procurementId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<ProcurementReceiveRecordModel>() {
                    override fun onSuccess(data: ProcurementReceiveRecordModel?) {
                        // Assigned before the toReceive loop, so the loop reads products from the
                        // newly loaded model.
                        receiveRecords = data
                        //给未入库产品塞属性值
                        receiveRecords?.toReceive?.forEach {
                            // Looks up the product by itemId in the products map. A missing key or
                            // a null map leaves product null.
                            it.product = receiveRecords?.products?.get(it.itemId)
                        }
                        // Runs after the products are attached, so the callback sees toReceive
                        // entries that are already complete.
                        mReceiveRecordObserver?.invoke(NCResult(true, data = data))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        mReceiveRecordObserver?.invoke(NCResult(false, msg = msg))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
    }

    fun getReturnRecords(procurementId: Long?) {
        procurementApiService().procurementReturnRecords(procurementId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<ReturnRecordsModel>() {
                    override fun onSuccess(data: ReturnRecordsModel?) {
                        returnRecords = data
                        mReturnRecordObserver?.invoke(NCResult(true, data = data))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        mReturnRecordObserver?.invoke(NCResult(false, msg = msg))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
    }

    //采购查付款记录 purchasing = 2
    fun getPaymentRecords(procurementId: Long) {
        // Unlike the other loaders, this one takes a non-null id.
        commApiService().getPaymentRecords(procurementId, 2)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<PaymentRecordModel>() {
                    override fun onSuccess(data: PaymentRecordModel?) {
                        paymentRecords = data
                        mPaymentRecordObserver?.invoke(NCResult(true, data = data))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        mPaymentRecordObserver?.invoke(NCResult(false, msg = msg))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }
                })
    }

    /**
     * A BehaviorSubject replays its latest value, so a caller that subscribes after the response
     * arrives still gets the result. Only onNext is called, so the stream never completes.
     */
    fun abandonProcurement(procurementId: Long?): Observable<NCResult<Any>> {
        val observer = BehaviorSubject.create<NCResult<Any>>()
        procurementApiService().abandonProcurement(procurementId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        observer.onNext(NCResult(true, data = data))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        observer.onNext(NCResult(false, msg = msg))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
        return observer
    }

    fun deleteProcurement(procurementId: Long?): Observable<NCResult<Any>> {
        // Same single-emission pattern as abandonProcurement. The cached detail is not cleared
        // after a successful delete.
        val observer = BehaviorSubject.create<NCResult<Any>>()
        procurementApiService().deleteProcurement(procurementId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        observer.onNext(NCResult(true, data = data))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        observer.onNext(NCResult(false, msg = msg))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
        return observer
    }

    fun addComment(comment: String): Observable<NCResult<Any>> {
        val observer = BehaviorSubject.create<NCResult<Any>>()
        // The order id comes from the cached detail and not from a parameter, so getDetail must
        // have succeeded first.
        procurementApiService().addComment(detail?.orderId, comment)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        observer.onNext(NCResult(true, data = data))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        observer.onNext(NCResult(false, msg = msg))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
        return observer
    }

    fun abandonRecord(inventoryBatchId: Long?, reason: String?): Observable<NCResult<Any>> {
        val observer = BehaviorSubject.create<NCResult<Any>>()
        // A null reason is sent as an empty string. The order id again comes from the cached
        // detail.
        procurementApiService().abandonProcurementRecord(detail?.orderId, inventoryBatchId, reason
                ?: "")
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        observer.onNext(NCResult(true, data = data))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        observer.onNext(NCResult(false, msg = msg))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
        return observer
    }

    fun deleteRecord(inventoryBatchId: Long?): Observable<NCResult<Any>> {
        val observer = BehaviorSubject.create<NCResult<Any>>()
        procurementApiService().deleteProcurementRecord(detail?.orderId, inventoryBatchId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        observer.onNext(NCResult(true, data = data))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        observer.onNext(NCResult(false, msg = msg))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
        return observer
    }

    fun abandonReturnRecord(batchId: Long?, reason: String): Observable<NCResult<Any>> {
        val observer = BehaviorSubject.create<NCResult<Any>>()
        // This overload takes the raw batch id. The overload below that takes a ReturnRecord calls
        // this one and adds the reload through recordAction.
        procurementApiService().abandonReturnRecord(detail?.orderId, batchId, reason)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        observer.onNext(NCResult(true, data = data))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        observer.onNext(NCResult(false, msg = msg))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
        return observer
    }

    fun deleteReturnRecord(batchId: Long?): Observable<NCResult<Any>> {
        val observer = BehaviorSubject.create<NCResult<Any>>()
        // Only the batch id is sent, with no order id.
        procurementApiService().deleteReturnRecord(batchId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        observer.onNext(NCResult(true))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // The failure result carries no message, so a caller such as the
                        // record-changed callback gets success false and a null msg.
                        observer.onNext(NCResult(false))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
        return observer
    }

    fun updateAttachment(attachments: List<AttachmentModel>): Observable<NCResult<Any>> {
        val observer = BehaviorSubject.create<NCResult<Any>>()
        // The TypeToken keeps the element type of the list, so Gson serialises each
        // AttachmentModel field by field into one JSON string parameter.
        val string = Gson().toJson(attachments, object : TypeToken<List<AttachmentModel>>() {}.type)
        procurementApiService().updateProcurementAttachment(detail?.orderId, string)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        // Reloading the detail fires the detail callback again once the new data
                        // arrives. The success result below is emitted at once, before that reload
                        // finishes.
                        getDetail(detail?.orderId)
                        observer.onNext(NCResult(true))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        observer.onNext(NCResult(false, msg = msg))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }
                })
        return observer
    }

    fun applyReceive(procurementOrderId: Long?,
                     selectRecords: List<PendingRecord>,
                     receiveDate: String?,
                     logisticNo: String?,
                     comment: String?
    ): Observable<NCResult<Any>> {
        val observer = BehaviorSubject.create<NCResult<Any>>()
        // Each selected pending record becomes one parameter from its order product id, item id
        // and localQuantity. An empty selection sends an empty JSON array.
        val data = selectRecords.map {
            ReceiveInventoryParam(it.orderProductId, it.itemId, it.localQuantity)
        }
        val jsonData = Gson().toJson(data, object : TypeToken<List<ReceiveInventoryParam>>() {}.type)
        // The order id is passed in explicitly here instead of being read from the cached detail.
        procurementApiService().receiveInventory(procurementOrderId, jsonData, receiveDate, logisticNo, comment)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        observer.onNext(NCResult(true))
                    }

                    override fun onFailed(code: Int, msg: String) {
                        observer.onNext(NCResult(false, msg = msg))
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                })
        return observer
    }

    /**
     * One slot shared by all four record actions, so a later subscription replaces the earlier
     * one.
     */
    private var mRecordChangedObserver: ((NCResult<Any>) -> Unit)? = null

    /** Told of each record action's outcome (void or delete of a receipt or return). */
    fun subscribeRecordChanged(observer: (NCResult<Any>) -> Unit) {
        mRecordChangedObserver = observer
    }

    // The record actions of the detail rows; once done the records are loaded again.
    fun abandonReceiveRecord(record: ReceiveRecord, reason: String) = recordAction(abandonRecord(record.inventoryBatchId, reason))

    /**
     * Deletes an already voided receipt by its inventory batch id.
     */
    fun deleteAbandonRecord(record: AbandonRecord) = recordAction(deleteRecord(record.inventoryBatchId))

    /**
     * Overload keyed by a ReturnRecord. It resolves to the Long?-based abandonReturnRecord above.
     */
    fun abandonReturnRecord(record: ReturnRecord, reason: String) = recordAction(abandonReturnRecord(record.batchId, reason))

    /**
     * Deletes a voided return by its batch id, and a failure reaches the callback without a
     * message.
     */
    fun deleteReturnAbandonRecord(record: ReturnAbandonRecord) = recordAction(deleteReturnRecord(record.batchId))

    /**
     * Subscribes to the action's single result. On success it starts reloads of both record lists,
     * and in every case it then passes the result on.
     */
    private fun recordAction(call: Observable<NCResult<Any>>) {
        addDisposable(call.subscribe {
            if (it.success) {
                // The reloads are asynchronous, so the record-changed callback fires before the
                // new records arrive. Rebuilding the list should wait for the receive and return
                // record callbacks.
                getReceiveRecords(detail?.orderId)
                getReturnRecords(detail?.orderId)
            }
            mRecordChangedObserver?.invoke(it)
        })
    }

    // the numbers are the view types of ProcurementDetailDataItem
    fun buildDetailListData(): List<ProcurementDetailDataItem> {
        // Rows are added in a fixed order: order detail, receipts, voided receipts, returns,
        // voided returns, payments.
        val result = mutableListOf<ProcurementDetailDataItem>()
        // The whole order section, header through attachments, appears only once a detail has
        // loaded.
        if (detail != null) {
            //title
            val headerEntity = ProcurementDetailDataItem(1).also { result.add(it) }
            // Null quantities count as zero. For example, products with quantities 2, null and 3.5
            // give header data Pair(3, 5.5).
            var productTotalQuantity = BigDecimal.ZERO
            detail?.products?.forEach {
                productTotalQuantity += (it.quantity ?: BigDecimal.ZERO)
                result.add(
                        ProcurementDetailDataItem(2, it)
                )
            }
            // The header row was added first to keep it on top, and its data is filled in here
            // once the loop has summed the quantities.
            headerEntity.data = Pair((detail?.products?.size) ?: 0, productTotalQuantity)
            // add extra price
            detail?.extraPrice?.forEach {
                result.add(
                        ProcurementDetailDataItem(3, it)
                )
            }
            //add price
            result.add(
                    ProcurementDetailDataItem(4, detail)
            )
            //comment
            result.add(ProcurementDetailDataItem(5))
            // Only the last comment is shown. With three comments, index 2 is used.
            if ((detail?.comment?.isNotEmpty()) == true) {
                result.add(
                        ProcurementDetailDataItem(6, detail?.comment!![detail?.comment!!.lastIndex])
                )
            }
            // The attachment row is added even when attachFiles is null.
            result.add(ProcurementDetailDataItem(28,detail?.attachFiles))
        }

        // The receipt header shows if either list is non-empty. When only voided receipts exist,
        // the header appears with no receipt rows beneath it.
        if (!receiveRecords?.receiveRecords.isNullOrEmpty() || !receiveRecords?.abandonRecords.isNullOrEmpty()) {
            result.add(ProcurementDetailDataItem(8))
            //收货相关
            receiveRecords?.receiveRecords?.forEach {
                result.add(ProcurementDetailDataItem(9, it))
                // Each inventory line gets its product from the receive model's products map by
                // itemId, which overwrites the cached object on every build.
                it.inventories?.forEach { it1 ->
                    it1.product = receiveRecords?.products?.get(it1.itemId)
                    result.add(ProcurementDetailDataItem(10, it1))
                }
                // The action row shows only for unfinished receipts while the order status is
                // below 3, and a null status counts as 0. For example, finished 0 with status 2
                // adds the row, while status 3 does not.
                if (it.finished == 0 &&
                        (detail?.orderStatus ?: 0) < 3) {
                    result.add(ProcurementDetailDataItem(
                            26, it))
                }
            }
        }
        //废弃
        if (receiveRecords?.abandonRecords?.isNotEmpty() == true) {
            // Voided receipts get their own header, then a record row, its inventory rows and a
            // closing row for each record.
            result.add(ProcurementDetailDataItem(11))

            receiveRecords?.abandonRecords?.forEach {
                result.add(ProcurementDetailDataItem(12, it))
                it.inventories?.forEach { it1 ->
                    it1.product = receiveRecords?.products?.get(it1.itemId)
                    result.add(ProcurementDetailDataItem(13, it1))
                }
                // The closing row takes the same record as the row opening it.
                result.add(ProcurementDetailDataItem(14, it))
            }
        }
        //退货和废弃退货
        if ((returnRecords?.returnRecords?.isNotEmpty()) == true ||
                (returnRecords?.abandonRecords?.isNotEmpty() == true)) {
            //退货title
            result.add(ProcurementDetailDataItem(15))
            //退货相关
            returnRecords?.returnRecords?.forEach {
                // Each return is shown as an opening row, its line rows, a closing row and, if
                // allowed, an action row.
                result.add(ProcurementDetailDataItem(24, it))
                it.records?.forEach { it1 ->
                    it1.product = returnRecords?.items?.get(it1.itemId)
                    result.add(ProcurementDetailDataItem(16, it1))
                }
                result.add(ProcurementDetailDataItem(17, it))
                // Here finished is tested as a Boolean. The status rule matches the receipt action
                // row: below 3, with null counting as 0.
                if (!it.finished &&
                        (detail?.orderStatus ?: 0) < 3) {
                    result.add(ProcurementDetailDataItem(
                            27, it))
                }
            }
        }
        //退货废弃
        if (returnRecords?.abandonRecords?.isNotEmpty() == true) {
            // Voided returns get their own header plus one block per record, like voided receipts.
            result.add(ProcurementDetailDataItem(18))

            returnRecords?.abandonRecords?.forEach {
                result.add(ProcurementDetailDataItem(25, it))
                it.records?.forEach { it1 ->
                    it1.product = returnRecords?.items?.get(it1.itemId)
                    result.add(ProcurementDetailDataItem(19, it1))
                }
                result.add(ProcurementDetailDataItem(20, it))
            }
        }
        // payment
        paymentRecords?.apply {
            // Added whenever a payment model has loaded, even with an empty or null payments list.
            result.add(ProcurementDetailDataItem(21))
            // The summary row takes the whole payment model, and each payment then gets its own
            // row.
            result.add(ProcurementDetailDataItem(22, paymentRecords))
            payments?.forEach {
                result.add(ProcurementDetailDataItem(23, it))
            }
        }
        // Returns a new list on each call, but the nested record objects have been changed in
        // place.
        return result
    }
}
