package com.jaltero.modules.productiontask.entities

import java.math.BigDecimal

/**
 * A product's WIP at a procedure: what is not yet reported and what WIP was picked; ownEdit is the
 * quantity to store (unset: not reported less picked), tip marks a quantity above that.
 */
class ProductsPT(
        var productsPSectionId: Long = 0,
        var itemName: String? = null,
        var itemUnit: String? = null,
        var unReportQty: BigDecimal = BigDecimal.ZERO,
        var wipQty: BigDecimal = BigDecimal.ZERO
) {
    var ownEdit: BigDecimal? = null
    var tip: Boolean = false
}
