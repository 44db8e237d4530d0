package com.minovia.orderprocurement.procurement.model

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
        var isOverStock: Boolean = false
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(ProcurementDetailProductModel::class.java)
    }
}
