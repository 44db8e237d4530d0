package com.jaltero.bean

/**
 * A QC plan: its id and name (the plans a procedure can pick) and the check items an inspection
 * goes through.
 */
class QcPlan(
        var qcItems: List<QcPlanItem> = ArrayList(),
        var id: Long = 0,
        var name: String? = null
)
