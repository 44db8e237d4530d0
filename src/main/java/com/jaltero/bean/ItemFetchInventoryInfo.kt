package com.jaltero.bean

import java.math.BigDecimal

/** A product's stock in one warehouse (or bin): qualified and defective quantities, in its base unit. */
class ItemFetchInventoryInfo(
        var qualified_quantity: BigDecimal = BigDecimal.ZERO,
        var unqualified_quantity: BigDecimal = BigDecimal.ZERO
)
