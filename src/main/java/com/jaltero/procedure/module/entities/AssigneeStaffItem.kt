package com.jaltero.procedure.module.entities

/** A staff member tasks are divided to, with the machines they work them on. */
class AssigneeStaffItem(
        var assigneeId: Long? = null,
        var assigneeName: String? = null,
        var assigneeType: Int? = null,
        var machineValues: List<MachineItem>? = null
)
