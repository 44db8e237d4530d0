package com.jaltero.bean

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/**
 * A product of a production bill: the item, the planned quantity in the item's unit and, when a
 * production unit is set (production_unit_id > 0), in that unit; the qualified and unqualified
 * quantities reported so far. A dispatched task's production also carries its id, the reported
 * (commit) quantity and how QC split it (qualified, storing, repaired, processing).
 */
class Production(
        var item: Item = Item(),
        var quantity: BigDecimal = BigDecimal.ZERO,
        var production_unit_id: Long? = null,
        var production_unit_name: String = "",
        var production_quantity: BigDecimal = BigDecimal.ZERO,
        var qualified_quantity: BigDecimal = BigDecimal.ZERO,
        var unqualified_quantity: BigDecimal = BigDecimal.ZERO
) : JsonParcelable() {
    var id: Long = 0
    var commit: BigDecimal? = null
    var qualified: BigDecimal = BigDecimal.ZERO
    var storing: BigDecimal = BigDecimal.ZERO
    var repaired: BigDecimal = BigDecimal.ZERO
    var processing: BigDecimal = BigDecimal.ZERO
    var qualifiedNumber: BigDecimal = BigDecimal.ZERO
    var unqualifiedNumber: BigDecimal = BigDecimal.ZERO

    companion object {
        @JvmField
        val CREATOR = jsonCreator(Production::class.java)
    }
}
