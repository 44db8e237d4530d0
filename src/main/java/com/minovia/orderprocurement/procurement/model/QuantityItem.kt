package com.minovia.orderprocurement.procurement.model

import java.math.BigDecimal

/** A material and a quantity (a line of a receipt or return, or a price query). */
data class QuantityItem(var itemId: String? = null, var quantity: BigDecimal? = null, var product: ProcurementReceiveProduct? = null)
