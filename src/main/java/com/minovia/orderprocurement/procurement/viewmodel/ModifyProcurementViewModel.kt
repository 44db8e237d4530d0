/*
 * Sends an edited procurement order to the server and turns procurement detail products into
 * material item models for editing. modifyProcurementOrder passes every argument to the API call,
 * moves work with RxSchedulers.io_main, and reports the result only through the two callbacks.
 * Each subscription is handed to addDisposable from the base class. addMaterialExtraField calls
 * getExtraField with type 2 and, only when that succeeds, runs productionList over the products.
 */
package com.minovia.orderprocurement.procurement.viewmodel

import com.minovia.nccomponents.materials.model.MaterialItemModel
import com.minovia.nccomponents.materials.model.MaterialProductUnit
import com.minovia.nccomponents.materials.model.MaterialPurchaseEquivalent
import com.minovia.orderprocurement.api.procurementApiService
import com.minovia.orderprocurement.procurement.model.ExtendedFieldModel
import com.minovia.orderprocurement.procurement.model.ProcurementDetailProductModel
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import io.reactivex.disposables.Disposable

class ModifyProcurementViewModel : BaseProcurementViewModel() {

    /**
     * 修改采购订单
     */
    fun modifyProcurementOrder(customerId: Long?, customerAddressId: Long?, deadLine: String?, hasMoreDeadLine: Int?,
                               payConditionId: Long?, extraPrice: String?, products: String?, extendedFieldedList: String?,
                               procurementOrderId: Long?, approvalProcessId: Long?, exchange_rate: String?,
                               specialPrice: String?, hasSpecialPrice: Int = 0,
                               onSuccess: () -> Unit, onFailed: (msg: String) -> Unit) {
        // The products and extendedFieldedList strings are forwarded unchanged. No parsing or
        // checks happen here. When the caller omits hasSpecialPrice, it goes as 0.
        procurementApiService().modifyProcurementOrder(customerId, customerAddressId, deadLine, hasMoreDeadLine,
                payConditionId, extraPrice, products, extendedFieldedList, procurementOrderId, approvalProcessId,
                exchange_rate, specialPrice, hasSpecialPrice)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        // The response payload is discarded, so callers learn only that the
                        // request succeeded.
                        onSuccess()
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // The error code is dropped and only the message reaches the caller.
                        onFailed(msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }
                })
    }

    /**
     * The fetched field definitions are ignored. On failure, the caller gets only the message and
     * no list.
     */
    fun addMaterialExtraField(products: List<ProcurementDetailProductModel>?, onSuccess: (ArrayList<MaterialItemModel>) -> Unit, onFailed: (msg: String) -> Unit) {
        // 2: product extended fields
        getExtraField(2, { _: ArrayList<ExtendedFieldModel>? ->
            onSuccess(productionList(products))
        }, { message -> onFailed(message) })
    }

    /**
     * A null products list yields an empty list. Output order follows input order.
     */
    private fun productionList(products: List<ProcurementDetailProductModel>?): ArrayList<MaterialItemModel> {
        val list = arrayListOf<MaterialItemModel>()
        products?.forEach { product ->
            val fieldsMap = linkedMapOf<String, String>()
            product.extendedFields?.forEach {
                // A null name becomes an empty-string key. Duplicate names overwrite, so fields
                // (A,1),(B,2),(A,3) give {A=3, B=2}, keeping A in its first slot.
                fieldsMap[it.name ?: ""] = it.value ?: ""
            }
            // If purchaseUnit is null, every equivalent field is null rather than failing.
            val purchaseEquivalent = MaterialPurchaseEquivalent(product.purchaseUnit?.base_to_purchase_quantity,
                    product.purchaseUnit?.base_unit_id,
                    product.purchaseUnit?.purchase_to_base_quantity,
                    product.purchaseUnit?.purchase_unit_id,
                    product.purchaseUnit?.purchase_unit_name)
            val unit = MaterialProductUnit(product.purchaseUnit?.base_unit_id, product.inventoryUnit,
                    null, purchaseEquivalent)
            // The constructor is positional, so argument order must match MaterialItemModel
            // exactly. The false flag and the three null slots are fixed for every converted
            // product.
            val model = MaterialItemModel(product.quantity, product.deadLine, fieldsMap, product.totalTaxPrice,
                    null, product.inventoryQuantity, product.baseCurrencyTaxTotalPrice, false,
                    product.productId, product.rootItemId, product.productName, product.unit,
                    product.type, null, product.code, product.imageUrl, product.comment,
                    product.attributes, product.price, product.taxRate, unit, product.defaultWarehouse,
                    product.applyReceiveQuantity)
            list.add(model)
        }
        return list
    }
}
