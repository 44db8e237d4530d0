package com.jaltero.procedure.module.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator

/**
 * A machine of a procedure: machineStatus (0 stopped, 1 debugging, 2 producing, 3 paused,
 * 4 error) held for continueTime seconds; status 2: taken over by its IoT module (no operate buttons).
 */
class ProcedureMachineItem(
        var machineId: Long? = null,
        var machineName: String? = null,
        var moduleId: String? = null,
        var machineStatus: Int? = null,
        var status: Int? = null,
        var continueTime: Long? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(ProcedureMachineItem::class.java)
    }
}
