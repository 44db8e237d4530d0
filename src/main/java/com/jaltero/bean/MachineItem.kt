package com.jaltero.bean

/**
 * A machine that can run a procedure or a task. Two items are the same machine when their ids are
 * equal, so a selection kept from an earlier list still matches a freshly loaded one.
 */
class MachineItem(
        var id: Long = 0,
        var name: String? = null,
        /** Ticked in a machine picker. */
        var isChecked: Boolean = false
) {
    override fun equals(other: Any?): Boolean = other is MachineItem && other.id == id

    override fun hashCode(): Int = id.hashCode()
}
