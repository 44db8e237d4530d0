/*
 * Holds one line of a procurement order as the server describes it, and moves between screens as a
 * Parcelable through JsonParcelable. Every property has a default, so the class has a no-argument
 * constructor and can be filled from JSON. Android rebuilds the object from a Parcel with the
 * CREATOR that jsonCreator builds.
 */
package com.minovia.orderprocurement.procurement.model

import com.minovia.nccomponents.materials.model.DefaultWarehouse
import com.minovia.nccomponents.materials.model.MaterialPurchaseEquivalent

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/**
 * One line of a procurement order: the material, quantity and price with tax; quantityDiff is
 * received minus bought (>0 more, <0 less); isOverStock marks a material over its stock limit.
 */
data class ProcurementDetailProductModel(
        var productId: String? = null,
        var code: String? = null,
        var name: String? = null,
        var unit: String? = null,
        var quantity: BigDecimal? = null,
        var price: BigDecimal? = null,
        var totalTaxPrice: BigDecimal? = null,
        var quantityDiff: Int = 0,
        var usableStock: Int = 0,
        var isOverStock: Boolean = false,
        var rootItemId: String? = null,
        var productName: String? = null,
        var type: String? = null,
        var imageUrl: String? = null,
        var comment: String? = null,
        var attributes: LinkedHashMap<String, String>? = null,
        var taxRate: BigDecimal? = null,
        var deadLine: String? = null,
        var inventoryUnit: String? = null,
        var inventoryQuantity: BigDecimal? = null,
        var baseCurrencyTaxTotalPrice: BigDecimal? = null,
        var applyReceiveQuantity: BigDecimal? = null,
        var defaultWarehouse: DefaultWarehouse? = null,
        var purchaseUnit: MaterialPurchaseEquivalent? = null,
        var extendedFields: List<DetailExtendedFieldModel>? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(ProcurementDetailProductModel::class.java)
    }
}
