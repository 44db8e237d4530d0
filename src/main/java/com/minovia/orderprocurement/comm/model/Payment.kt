package com.minovia.orderprocurement.comm.model

import java.math.BigDecimal

/** One payment made on an order and how far it is written off (0 none, 1 partly, 2 all). */
data class Payment(
        var customerName: String? = null,
        var paymentDate: String? = null,
        var paymentNumber: String? = null,
        var writeOffsProgress: Int? = null,
        var stateDesc: String? = null,
        var paymentMoney: BigDecimal? = null
)
