package com.jaltero.modules.dashboard.entities

import java.math.BigDecimal

/**
 * One material in stock behind the inventory-analysis report: code, name and the cost of what is
 * held (inventoryCost, in yuan).
 */
class StockMaterialEntity(
        var id: Long? = null,
        var code: String? = null,
        var name: String? = null,
        var inventoryCost: BigDecimal = BigDecimal.ZERO
)
