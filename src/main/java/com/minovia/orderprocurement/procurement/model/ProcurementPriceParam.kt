package com.minovia.orderprocurement.procurement.model

/** The purchase-price query: supplier, currency and the materials with quantities. */
data class ProcurementPriceParam(var supplierId: Long?, var currency: Int?, var items: List<QuantityItem>)
