package com.jaltero.procedure.module.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator

/** A machine of a procedure that tasks can be divided on. */
class MachineItem(
        var id: Long? = null,
        var name: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(MachineItem::class.java)
    }
}
