package com.jaltero.procedure.module.entities

/** One status change of a machine: the new machineStatus, when (epoch ms), by whom, with what comment. */
typealias ProcedureMachineLogItem = com.jaltero.bean.ProcedureMachineLogItem
