package com.jaltero.modules.procedure.entities

/** One serial number recorded with a QC record. */
class SnRecordsBean(
        var id: Long? = null,
        var sn: String = "",
        var needQc: Int = 0,
        var status: Int? = null
)
