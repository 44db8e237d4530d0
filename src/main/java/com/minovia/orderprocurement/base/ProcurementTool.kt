/*
 * Tests and tops up purchase quantities against a ProductionCModel's minimum and pack size; a null
 * model accepts any quantity unchanged.
 */
package com.minovia.orderprocurement.base

import com.minovia.nccomponents.materials.model.ProductionCModel
import java.math.BigDecimal

/**
 * 验证数量是否符合要求
 */
fun meetsPurchaseQuantity(procurementInfo: ProductionCModel?, totalQty: BigDecimal): Boolean {
    return if (procurementInfo == null) true
    else if (totalQty < procurementInfo.minPurQuantity) {
        false
    } else {
        // A zero pack size skips the multiple rule, so only the minimum applies; with min 10 and
        // pack 5, a total of 15 passes and 12 fails.
        if (procurementInfo.minPackQuantity.compareTo(BigDecimal.ZERO) == 0) {
            true
        } else {
            val remainder = totalQty % procurementInfo.minPackQuantity
            remainder.compareTo(BigDecimal.ZERO) == 0
        }
    }
}

/**
 * 计算起订量，满足最小起订量为多少
 */
fun computeFillQty(
    qty: BigDecimal,
    procurementInfo: ProductionCModel?,
    totalQty: BigDecimal
): BigDecimal {
    if (procurementInfo == null) return qty
    // totalQty includes qty, so with min 10, total 6 and qty 4 this returns 10 - 2 = 8.
    return if (totalQty < procurementInfo.minPurQuantity) {
        procurementInfo.minPurQuantity - (totalQty - qty)
    } else {
        // Rounds up to the next pack multiple: pack 5, total 12, qty 7 gives remainder 2 and
        // returns 7 + 3 = 10.
        val remainder = totalQty % procurementInfo.minPackQuantity
        qty + (procurementInfo.minPackQuantity - remainder)
    }
}
