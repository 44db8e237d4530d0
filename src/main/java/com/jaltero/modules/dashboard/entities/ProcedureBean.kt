package com.jaltero.modules.dashboard.entities

/**
 * A procedure the quality report can be drawn for (the procedure filter's rows): id goes into the
 * report url as procedureId.
 */
class ProcedureBean(
        var id: Long? = null,
        var procedureName: String? = null
)
