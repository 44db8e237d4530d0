package com.jaltero.bean

/** One operation on a machine: the state set (0..4), when (epoch ms), by whom, with a note. */
class ProcedureMachineLogItem(
        var machineStatus: Int? = null,
        var operateDate: Long? = null,
        var staffName: String? = null,
        var comment: String? = null
)
