package com.jaltero.ncoutsourcing.module.entities

import java.math.BigDecimal

/** One line of a send-out: a procedure (processId) or a material (itemId) and its quantity. */
class OutsourceOutParam(
        var processId: Long? = null,
        var itemId: String? = null,
        var itemCode: String? = null,
        var itemName: String? = null,
        var quantity: BigDecimal? = null
)
