package com.jaltero.bean

import java.math.BigDecimal

/**
 * The QC state of one received purchase line: the product, the ordered quantity and how much of
 * it was found qualified, unqualified or is being returned, in the purchase unit when one is set.
 */
class ProcurementQcRecord(
        var recordId: Long? = null,
        var item: Item? = null,
        var comments: String? = null,
        var quantity: BigDecimal = BigDecimal.ZERO,
        var qualified: BigDecimal = BigDecimal.ZERO,
        var unqualified: BigDecimal = BigDecimal.ZERO,
        var returning: BigDecimal = BigDecimal.ZERO,
        var purchaseUnit: PurchaseUnit? = null
) {
    /** The purchase unit of the line; a unit id of 0 or less means none. */
    class PurchaseUnit(
            var unitId: Long? = null,
            var unitName: String? = null
    )
}
