package com.minovia.orderprocurement.comm.model

import com.minovia.orderprocurement.procurement.model.QuantityItem

/** A voided return: number, time, why, and the lines it held. */
data class ReturnAbandonRecord(
        var batchId: Long? = null,
        var returnNumber: String? = null,
        var returnTime: String? = null,
        var deleteReason: String? = null,
        var records: List<QuantityItem>? = null
)
