package com.jaltero.modules.procedure.entities

import com.jaltero.modules.comm.entities.MachineProcedure

/**
 * A machine as the machine screens show it: name, state (1 in use, 2 stopped, 3 scrapped), audit
 * (2 waiting for approval, 3 to be changed, 4 approved), the IoT module bound and whether it is
 * connected, the procedures it serves; after holds the changes waiting for approval, rejectInfo
 * the rejections, log the change log.
 */
class MachineDetailEntity(
        var id: Long? = null,
        var name: String? = null,
        var machine_state: Int? = null,
        var audit: Int? = null,
        var moduleId: String? = null,
        var moduleConnectStatus: Boolean? = null,
        var procedures: List<MachineProcedure>? = null,
        var after: MachineDetailEntity? = null,
        var rejectInfo: List<MachineRejectInfo>? = null,
        var log: List<MachineDetailLog>? = null
)

/** One rejection of a machine's changes: by whom, when, why. */
class MachineRejectInfo(
        var person: String? = null,
        var time: String? = null,
        var reason: String? = null
)
