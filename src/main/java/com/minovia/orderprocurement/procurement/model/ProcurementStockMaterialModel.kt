package com.minovia.orderprocurement.procurement.model

/** A material of the stock check before approving. */
data class ProcurementStockMaterialModel(var id: String? = null, var name: String? = null)
