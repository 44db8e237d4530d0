package com.jaltero.modules.productiontask.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/**
 * One procedure of a product of a production order: its plan (seconds; 0 = none) and how much of
 * the product it has made of what it should.
 */
class ProductTask(
        var procedureId: Long = 0,
        var procedureName: String? = null,
        var planStartTime: Long = 0,
        var planEndTime: Long = 0,
        var producedNum: BigDecimal = BigDecimal.ZERO,
        var ideallyNum: BigDecimal = BigDecimal.ZERO
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(ProductTask::class.java)
    }
}
