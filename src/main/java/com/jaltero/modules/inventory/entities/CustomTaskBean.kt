package com.jaltero.modules.inventory.entities

/**
 * A stock task as the task screens hold it: the task itself and one TaskChildBean per product
 * line, each carrying what the user chose for it (quantities, warehouse, batch, scanned count).
 */
class CustomTaskBean<T>(
        var task: StockTaskListItemBean? = null,
        var childsList: MutableList<TaskChildBean<T>> = mutableListOf()
) {
    /** The task's position in the list that shows it. */
    var index: Int = 0
}
