package com.jaltero.bean

/** The QC plan a procedure task is checked by. */
class QcPlan(
        var id: Long = 0,
        var name: String? = null
)
