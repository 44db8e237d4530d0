package com.minovia.orderprocurement.procurement.model

import java.math.BigDecimal

/** A material of an order as receipts and returns name it. */
data class ProcurementReceiveProduct(
        var itemId: String? = null,
        var code: String? = null,
        var name: String? = null,
        var unit: String? = null,
        var quantity: BigDecimal? = null
)
