/*
 * Holds one assignee's id, name, type number and its machines.
 */
package com.jaltero.bean

class AssigneeInfoBean(
        var assigneeId: Long = 0,
        var machineValues: List<MachineItem>? = null,
        var assigneeName: String? = null,
        var assigneeType: Int = 0
)
