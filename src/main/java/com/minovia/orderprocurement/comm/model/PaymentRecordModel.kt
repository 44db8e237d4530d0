package com.minovia.orderprocurement.comm.model

import java.math.BigDecimal

/** The payments of an order with its totals: owed, paid, received and returned. */
data class PaymentRecordModel(
        var currency: Int? = null,
        var totalPrice: BigDecimal? = null,
        var paidPrice: BigDecimal? = null,
        var realPrice: BigDecimal? = null,
        var returnPrice: BigDecimal? = null,
        var payments: List<Payment>? = null
)
