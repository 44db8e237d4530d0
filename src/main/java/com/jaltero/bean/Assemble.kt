package com.jaltero.bean

import java.math.BigDecimal

/** A planned material of a production bill: planned, used and returned quantities, and its tags. */
class Assemble(
        var item: Item = Item(),
        var quantity: BigDecimal = BigDecimal.ZERO,
        var used_quantity: BigDecimal = BigDecimal.ZERO,
        var return_quantity: BigDecimal = BigDecimal.ZERO,
        var tags: List<Tag>? = null
)
