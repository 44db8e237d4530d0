package com.jaltero.modules.productiontask.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/** One material of a material use: the material, how much, and whether it is confirmed (state 1) or not (0). */
class Record(
        var id: Long = 0,
        var item: RecordItem = RecordItem(),
        var quantity: BigDecimal = BigDecimal.ZERO,
        var state: Int = 0
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(Record::class.java)
    }
}

/** The material of a Record: its name and attributes. */
class RecordItem(
        var name: String? = null,
        var attributes: Map<String, String>? = null
)
