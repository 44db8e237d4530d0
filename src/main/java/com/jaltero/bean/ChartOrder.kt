package com.jaltero.bean

import java.math.BigDecimal

/**
 * One open bill behind a chart (getChartOrderList): its number, customer / supplier / product
 * name, due date ("yyyy-MM-dd"), amount (a quantity for production bills) and status, in the
 * order of the pie's slices: STATUS_OPEN, STATUS_OVERDUE, STATUS_DUE_SOON (due within 3 days).
 */
class ChartOrder(
        var id: Long? = null,
        var code: String? = null,
        var name: String? = null,
        var deadline: String? = null,
        var amount: BigDecimal? = null,
        var status: Int = STATUS_OPEN
) {
    companion object {
        const val STATUS_OPEN = 0
        const val STATUS_OVERDUE = 1
        const val STATUS_DUE_SOON = 2
    }
}
