package com.jaltero.procedure.module.entities

/** What dividing sends: the procedure's tasks and, for each staff member, the machines to work them on. */
class AssignWorkParameter(
        val procedureId: Long?,
        val procedureTaskIds: List<Long>,
        val assignees: List<Assignee>
) {
    class Assignee(val assigneeId: Long?, val machineIds: List<Long?>)
}
