package com.jaltero.modules.procedure.entities

/**
 * A machine on the device board: its id (0 marks an empty slot), name, group and slot (from 1).
 */
class MachineBean(
        var id: Int = 0,
        var machineName: String? = null,
        var groupId: Int = 0,
        var position: Int = 0
)
