package com.jaltero.modules.inventory.entities

import com.jaltero.bean.Warehouse
import java.math.BigDecimal

/**
 * One product line of a stock task (soreData, as the server gives it) with the user's choices:
 * the qualified and unqualified quantities with their warehouses, the chosen batch (batchItem;
 * qualifiedBatch is the one preset for the qualified part) and, on the scan screen, the quantity
 * scanned so far (null before the first scan).
 */
class TaskChildBean<T>(
        var soreData: T? = null,
        var qualifiedQuantity: BigDecimal = BigDecimal.ZERO,
        var unQualifiedQuantity: BigDecimal = BigDecimal.ZERO,
        var qualifiedWarehouse: Warehouse? = null,
        var unQualifiedWarehouse: Warehouse? = null,
        var batchItem: CustomStockBatchItem? = null,
        var qualifiedBatch: CustomStockBatchItem? = null,
        var scanQuantity: Double? = null,
        /** The defective quantity's batch, where a task takes both (qualifiedBatch is the other). */
        var unQualifiedBatch: CustomStockBatchItem? = null
) {
    /** The line's position in its task. */
    var childIndex: Int = 0
}
