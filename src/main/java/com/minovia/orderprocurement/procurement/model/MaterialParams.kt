package com.minovia.orderprocurement.procurement.model

import java.math.BigDecimal

/** One line of the order form as sent to create or modify: item, price, quantity, tax, date, purchase unit, fields. */
data class MaterialParams(
        var id: String?,
        var price: BigDecimal?,
        var quantity: BigDecimal?,
        var taxRate: BigDecimal?,
        var deliveryDate: String?,
        var hasPurchaseUnit: Int,
        var purchase_unit_id: Long?,
        var purchase_unit_name: String?,
        var base_to_purchase_quantity: BigDecimal?,
        var purchase_to_base_quantity: BigDecimal?,
        var productExtensions: List<ExtendedFieldParam>,
        var comments: String?,
        var itemId: String?
)
