package com.jaltero.bean

import java.math.BigDecimal

/**
 * A production bill's progress: planned, produced and to-confirm quantities, error and qualified
 * rates in percent, and one entry per procedure.
 */
class BillStatistic(
        var production_qty: BigDecimal = BigDecimal.ZERO,
        var processing_qty: BigDecimal = BigDecimal.ZERO,
        var pending_confirm_qty: BigDecimal = BigDecimal.ZERO,
        var error_rate: BigDecimal = BigDecimal.ZERO,
        var qualified_rate: BigDecimal = BigDecimal.ZERO,
        var processing_tasks: List<BillProcessTask>? = null
)
