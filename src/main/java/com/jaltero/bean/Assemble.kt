package com.jaltero.bean

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/**
 * A planned material of a production bill: planned, used and returned quantities, and its tags;
 * its id and the procedure (Procedure.id) it is planned for.
 */
class Assemble(
        var item: Item = Item(),
        var quantity: BigDecimal = BigDecimal.ZERO,
        var used_quantity: BigDecimal = BigDecimal.ZERO,
        var return_quantity: BigDecimal = BigDecimal.ZERO,
        var tags: MutableList<Tag>? = null
) : JsonParcelable() {
    var id: Long? = null
    var procedure_id: Long? = null

    companion object {
        @JvmField
        val CREATOR = jsonCreator(Assemble::class.java)
    }
}
