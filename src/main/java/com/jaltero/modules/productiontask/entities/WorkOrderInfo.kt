package com.jaltero.modules.productiontask.entities

/**
 * A work order linked to a sales order: its state (a ProductionProgressFragment.ProductionState
 * name) and, per product it makes, the procedures' progress. productItem is the product one row shows.
 */
data class WorkOrderInfo(
        var workOrderId: Long = 0,
        var workOrderNumber: String? = null,
        var state: String? = null,
        var useDateHour: Int? = 0,
        var itemProcessings: List<ItemProcessing> = emptyList(),
        var productItem: ItemProcessing = ItemProcessing()
) {
    /** One product of the work order and its procedures. */
    class ItemProcessing(var item: Item = Item(), var productTaskList: List<ProductTask>? = null)

    class Item(var name: String? = null, var unit: String = "")
}
