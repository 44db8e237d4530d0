package com.jaltero.modules.inspection.entities

/** A scanned serial number sent with a QC report, with the status the report gives it. */
class QcSnCodeParam(
        val codeId: String?,
        val sn: String?,
        val status: Int
)
