package com.jaltero.procedure.module.entities

/**
 * Where a procedure's work goes next: dataType 0 a procedure section (its plan, in seconds, and
 * staff), 1 a quality control (its staff), 2 a warehouse.
 */
class ProcedureDirectionItem(
        var dataType: Int? = null,
        var procedureSectionName: String? = null,
        var qualifyControlName: String? = null,
        var warehouseName: String? = null,
        var planStartTime: Long? = null,
        var planEndTime: Long? = null,
        var assigneeInfos: List<Assignee>? = null
) {
    class Assignee(var name: String? = null)
}
