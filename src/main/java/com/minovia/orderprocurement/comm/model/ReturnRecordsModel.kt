package com.minovia.orderprocurement.comm.model

import com.minovia.orderprocurement.procurement.model.ProcurementReceiveProduct

/** The returns of an order, the voided ones, and the products their lines name (by item id). */
data class ReturnRecordsModel(
        var returnRecords: List<ReturnRecord>? = null,
        var abandonRecords: List<ReturnAbandonRecord>? = null,
        var items: Map<String?, ProcurementReceiveProduct>? = null
)
