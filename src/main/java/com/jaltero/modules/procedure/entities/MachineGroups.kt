package com.jaltero.modules.procedure.entities

/** One group (page) of the device board: its id, name and status. */
class MachineGroups(
        var id: Int = 0,
        var name: String? = null,
        var status: Int = 0
) {
    /** The group's id, as the move dialog reads it. */
    val groupId: Int? get() = id
}
