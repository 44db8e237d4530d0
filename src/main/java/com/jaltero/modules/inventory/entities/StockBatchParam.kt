package com.jaltero.modules.inventory.entities

/**
 * The part of a record's quantity that goes into one batch: an existing batch by its id, or a new
 * one by its number.
 */
class StockBatchParam(
        var stockBatchId: Long? = null,
        var stockBatchNumber: String? = null,
        var quantity: Double? = null
)
