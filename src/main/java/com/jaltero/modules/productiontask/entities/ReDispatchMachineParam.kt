package com.jaltero.modules.productiontask.entities

/**
 * The body of a redispatch of one procedure task: its QC staff and its staff with their machines.
 */
class ReDispatchMachineParam {
    var processingTaskId: Long = 0
    var outsourcing: Int = 0
    var qcType: Int = 0
    var type: Int = 0
    var qcAssigneeParams: MutableList<QcAssigeeItem> = mutableListOf()
    var assigneeMachineParams: MutableList<AssigneeMachineItem> = mutableListOf()

    class QcAssigeeItem {
        var assigneeId: Long = 0
        var type: Int = 0
    }

    class AssigneeMachineItem {
        var assigneeId: Long = 0
        var machineIds: MutableList<Long> = mutableListOf()
        var type: Int = 0
    }
}
