package com.jaltero.bean

/**
 * The QC plan of a product: the check items an inspection goes through.
 */
class QcPlan(
        var qcItems: List<QcPlanItem> = ArrayList()
)
