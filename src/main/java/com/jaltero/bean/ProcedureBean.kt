package com.jaltero.bean

/** The procedure a QC standard belongs to. */
class ProcedureBean(
        var id: Long = 0,
        var name: String? = null
)
