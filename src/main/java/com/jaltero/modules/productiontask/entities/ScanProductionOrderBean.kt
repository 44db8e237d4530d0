package com.jaltero.modules.productiontask.entities

import java.math.BigDecimal

/** A production order's product found by order number and item code, with its procedure tasks. */
class ScanProductionOrderBean(
        var workOrderId: Long? = null,
        var itemId: String? = null,
        var itemCode: String? = null,
        var itemName: String? = null,
        var unitName: String? = null,
        var attributes: LinkedHashMap<String, String>? = null,
        var comments: String? = null,
        var planQuantity: BigDecimal? = null,
        var taskInfo: List<TaskInfo>? = null
)
