package com.jaltero.procedure.module.entities

/** One status change of a machine: the new machineStatus, when (epoch ms), by whom, with what comment. */
class ProcedureMachineLogItem(
        var machineStatus: Int? = null,
        var operateDate: Long? = null,
        var staffName: String? = null,
        var comment: String? = null
)
