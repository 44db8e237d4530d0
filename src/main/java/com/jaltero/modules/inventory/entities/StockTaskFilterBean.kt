package com.jaltero.modules.inventory.entities

/** The filter drawer's choices for one task type. */
class StockTaskFilterBean(
        var ret: Boolean = false,
        var data: List<StockTaskFilterItemBean>? = null
)
