package com.jaltero.procedure.module.entities

/** A machine of a procedure that tasks can be divided on. */
class MachineItem(
        var id: Long? = null,
        var name: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<MachineItem>()
    }
}
