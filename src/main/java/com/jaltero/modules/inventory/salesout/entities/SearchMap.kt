package com.jaltero.modules.inventory.salesout.entities

/** The filter of the sales-out lists, sent as JSON: inventoryType 0 all, 1 in stock, 2 short. */
class SearchMap(
        var inventoryType: Int?,
        var itemIds: List<String>?,
        var orderIds: List<String>?,
        var customerIds: List<String>?,
        var batchNumbers: List<String>?,
        var startDeliveryDate: String?,
        var endDeliveryDate: String?,
        var startCreateDate: String?,
        var endCreateDate: String?
)
