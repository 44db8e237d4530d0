package com.jaltero.bean

/**
 * A stock batch (库存批次) as the batch list gives it: its number, the order it came in with, the
 * supplier or customer (enterpriseName), when it was made, and the products it holds.
 */
class StockBatch(
        var id: Long? = null,
        var number: String? = null,
        var orderNumber: String? = null,
        var enterpriseName: String? = null,
        var createTime: String? = null,
        var records: List<StockBatchChild> = emptyList()
)
