package com.minovia.orderprocurement.comm.model

import com.minovia.orderprocurement.procurement.model.QuantityItem

/** A voided receipt: its number, time, batch and the lines it held. */
data class AbandonRecord(
        var inventoryBatchId: Long? = null,
        var receiveNumber: String? = null,
        var receiveTime: String? = null,
        var deleteReason: String? = null,
        var inventories: List<QuantityItem>? = null
)
