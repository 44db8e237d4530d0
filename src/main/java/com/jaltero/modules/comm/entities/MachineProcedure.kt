package com.jaltero.modules.comm.entities

/** A procedure a machine serves. */
class MachineProcedure(
        var procedure_id: Long? = null,
        var procedure_name: String? = null
)
