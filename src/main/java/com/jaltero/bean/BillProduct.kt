package com.jaltero.bean

import java.math.BigDecimal

/** A product's quantities at one procedure: planned, in process and awaiting QC. */
open class BillProduct(
        var item: Item = Item(),
        var production_unit_name: String? = null,
        var production_qty: BigDecimal = BigDecimal.ZERO,
        var processing_qty: BigDecimal = BigDecimal.ZERO,
        var pending_qc_qty: BigDecimal = BigDecimal.ZERO
)
