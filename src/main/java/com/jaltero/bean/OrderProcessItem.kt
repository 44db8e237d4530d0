package com.jaltero.bean

import java.math.BigDecimal

/**
 * One product line of a sales order's production process (OrderProcessFragment): its number and
 * state (100 = finished, with error and qualified rates in percent), planned, produced and
 * to-confirm quantities, and one entry per procedure.
 */
class OrderProcessItem(
        var number: String? = null,
        var state: State? = null,
        var production_qty: BigDecimal? = null,
        var processing_qty: BigDecimal? = null,
        var pending_confirm_qty: BigDecimal? = null,
        var error_rate: BigDecimal? = null,
        var qualified_rate: BigDecimal? = null,
        var processing_tasks: List<OrderProcessingTask> = emptyList()
) {
    /** The line's production state: 0 pending, 1 in production, 2 voided, 100 finished. */
    class State(var id: Int = 0, var desc: String? = null)

    /** One procedure: its name, progress in percent, outsourced (1) or not, and its products. */
    class OrderProcessingTask(
            var procedure_name: String? = null,
            var progress: BigDecimal? = null,
            var outsourcing: Int = 0,
            var production: List<OrderProcessingProduction> = emptyList()
    )

    /** A product at one procedure: planned, in process and awaiting QC. */
    class OrderProcessingProduction : BillProduct()
}
