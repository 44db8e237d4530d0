package com.jaltero.modules.productiontask.entities

/**
 * What stands between a production order and its completion (flags: 1 = yes): unfinished return,
 * production-in, QC-in and material-issue tasks, procedures still waiting for QC or for work
 * reports (by name), remaining material (hasRemainder) and whether it can be consumed (hasJbk).
 */
class OrderCompleteCheckBean {
    var hasUnfinishedReturnTask: Int = 0
    var hasUnfinishedProductionTask: Int = 0
    var hasUnfinishedQcTask: Int = 0
    var hasWaitForQC: Int = 0
    var needQcProcedureNames: List<String>? = null
    var shouldProduction: Int = 0
    var needWorkProcedureNames: List<String>? = null
    var hasUnfinishedUseTask: Int = 0
    var hasRemainder: Int = 0
    var hasJbk: Boolean = false
}
