package com.jaltero.modules.inventory.entities

/** One choice of the stock-task filter drawer: a supplier, customer or procedure. */
class StockTaskFilterItemBean(
        var id: Long? = null,
        var name: String? = null,
        var isSelected: Boolean = false
)
