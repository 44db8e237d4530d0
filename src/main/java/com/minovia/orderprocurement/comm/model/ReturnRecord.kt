package com.minovia.orderprocurement.comm.model

import com.minovia.orderprocurement.procurement.model.QuantityItem
import java.math.BigDecimal

/** A return of goods to the supplier: number, time, whether it has left stock, and its lines. */
data class ReturnRecord(
        var batchId: Long? = null,
        var returnNumber: String? = null,
        var returnTime: String? = null,
        var finished: Boolean = false,
        var qcUnqualifiedReturn: BigDecimal? = null,
        var records: List<QuantityItem>? = null
)
