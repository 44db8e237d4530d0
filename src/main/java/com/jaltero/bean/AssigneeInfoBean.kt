package com.jaltero.bean

/** One assignee of a procedure task and the machines given to them. */
class AssigneeInfoBean(
        var assigneeId: Long = 0,
        var machineValues: List<MachineItem>? = null
)
