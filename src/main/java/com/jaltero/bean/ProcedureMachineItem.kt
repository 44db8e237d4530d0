package com.jaltero.bean

/**
 * A machine working on a procedure task: its machine state (0 stopped, 1 debugging, 2 producing,
 * 3 paused, 4 fault), its use (0 idle, 1 in use, 2 taken by another task, which couldJump 1 lets
 * the user open), since when (startDate, epoch ms), and its latest operation logs.
 */
class ProcedureMachineItem(
        var machineId: Long? = null,
        var machineName: String? = null,
        var machineStatus: Int? = null,
        var status: Int? = null,
        var couldJump: Int? = null,
        var procedureTaskId: Long? = null,
        var productionOrderId: Long? = null,
        var itemId: String? = null,
        var startDate: Long? = null,
        var continueTime: Long? = null,
        var logSize: Int? = null,
        var operateLogs: List<ProcedureMachineLogItem>? = null
)
