package com.jaltero.modules.productiontask.entities

import java.math.BigDecimal

/**
 * One procedure task of a scanned production order: its plan (days left, negative when overdue),
 * production and QC progress, who may report or inspect it, and its outsource order (0: none).
 */
class TaskInfo(
        var procedureId: Long = 0,
        var procedureName: String? = null,
        var processingId: Long = 0,
        var workOrderPtId: Long = 0,
        var outsourceOrderId: Long = 0,
        var snWorkReport: Int = 0,
        var qcMethod: String = "",
        var hasQc: Boolean = false,
        var dayDifferenceWithToday: Int = 0,
        var ideallyNum: BigDecimal = BigDecimal.ZERO,
        var producedNum: BigDecimal = BigDecimal.ZERO,
        var productiveNum: BigDecimal = BigDecimal.ZERO,
        var ideallyQcNum: BigDecimal = BigDecimal.ZERO,
        var executedQcNum: BigDecimal = BigDecimal.ZERO,
        var executingQcNum: BigDecimal = BigDecimal.ZERO,
        var assigneeStaffIds: List<Long> = emptyList(),
        var qcAssigneeStaffIds: List<Long> = emptyList()
)
