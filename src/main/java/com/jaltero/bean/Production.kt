package com.jaltero.bean

import java.math.BigDecimal

/**
 * A product of a production bill: the item, the planned quantity in the item's unit and, when a
 * production unit is set (production_unit_id > 0), in that unit; the qualified and unqualified
 * quantities reported so far.
 */
class Production(
        var item: Item = Item(),
        var quantity: BigDecimal = BigDecimal.ZERO,
        var production_unit_id: Long? = null,
        var production_unit_name: String = "",
        var production_quantity: BigDecimal = BigDecimal.ZERO,
        var qualified_quantity: BigDecimal = BigDecimal.ZERO,
        var unqualified_quantity: BigDecimal = BigDecimal.ZERO
)
