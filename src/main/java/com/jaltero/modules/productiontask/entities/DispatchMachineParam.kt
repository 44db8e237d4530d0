package com.jaltero.modules.productiontask.entities

/**
 * The body of a dispatch: for each procedure task of the bill, its QC staff and its staff with
 * their machines.
 */
class DispatchMachineParam {
    var billId: Long = 0
    var ptDistributeParams: MutableList<DistributeItem> = mutableListOf()

    class DistributeItem {
        var processingTaskId: Long = 0
        var outsourcing: Int = 0
        var qcAssigneeParams: MutableList<AssignItem> = mutableListOf()
        var assigneeMachineParams: MutableList<MachineItem> = mutableListOf()

        class AssignItem {
            var assigneeId: Long = 0
            var type: Int = 0
        }

        class MachineItem {
            var assigneeId: Long = 0
            var machineIds: MutableList<Long> = mutableListOf()
            var type: Int = 0
        }
    }
}
