package com.minovia.orderprocurement.procurement.model

/** A receipt of goods: number, time, batch, whether stocked in (1), its lines and returns. */
data class ReceiveRecord(
        var inventoryBatchId: Long? = null,
        var receiveNumber: String? = null,
        var receiveTime: String? = null,
        var finished: Int = 0,
        var inventories: List<QuantityItem>? = null,
        val returnList: List<ReturnNumber>? = null
)

/** A return made from a receipt, by its number. */
data class ReturnNumber(var number: String? = null)
