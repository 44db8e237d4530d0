package com.jaltero.modules.inventory.entities

/**
 * The answer of a stock-task list: the envelope (ret, errorCode, errorMsg), the number of tasks
 * on the server (recordsTotal) and one page of tasks with the units of their products.
 */
class StockTaskBean(
        var ret: Boolean = false,
        var errorCode: Int? = null,
        var errorMsg: String? = null,
        var recordsTotal: Int? = null,
        var data: Data? = null
) {
    /**
     * One page of tasks; unitMap gives each product's units, keyed by product id.
     */
    class Data(
            var records: List<StockTaskListItemBean>? = null,
            var unitMap: LinkedHashMap<String, UnitMapBean>? = null
    )
}
