package com.jaltero.modules.inventory.entities

/**
 * A stock batch as the batch picker lists it: its number, whether it was named by the user
 * (originOrder 1, shown with a "name" label) and when it was made.
 */
class StockBatchItem(
        var id: Long? = null,
        var number: String? = null,
        var originOrder: Int? = null,
        var createTime: String? = null,
        var itemId: String? = null,
        var warehouseId: Long? = null
)
