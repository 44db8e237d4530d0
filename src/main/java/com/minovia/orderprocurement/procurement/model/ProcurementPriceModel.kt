package com.minovia.orderprocurement.procurement.model

import java.math.BigDecimal

/** The purchase price of a material at a quantity. */
data class ProcurementPriceModel(
        var itemId: String? = null,
        var quantity: BigDecimal = BigDecimal.ZERO,
        var price: BigDecimal = BigDecimal.ZERO,
        var taxRate: BigDecimal? = null
)
