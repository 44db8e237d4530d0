package com.jaltero.procedure.module.entities

/** A page (from 0) of a procedure's machines; page 0 replaces what the list shows, later pages add to it. */
class MachineTaskSet(
        val page: Int = 0,
        val machines: List<MachineTaskInfo> = emptyList()
)
