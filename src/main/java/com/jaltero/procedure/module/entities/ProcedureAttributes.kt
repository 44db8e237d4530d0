package com.jaltero.procedure.module.entities

/** What the user may do with a procedure's tasks: shareAssignee 1 = divide them among staff. */
class ProcedureAttributes(
        var procedureId: Long? = null,
        var shareAssignee: Int? = null
)
