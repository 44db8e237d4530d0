package com.jaltero.modules.inspection.entities

import java.math.BigDecimal

/**
 * The result of one inspection item in a QC report: waived 0 passed (ticked), 1 not passed;
 * result the measured value (0 for items that are not measured).
 */
class QcExecutionParams(
        val id: Long?,
        val waived: Int,
        val result: BigDecimal
) {
    /** 0 when the item passed, else 1: the item's status in the report. */
    val status: Int
        get() = waived
}
