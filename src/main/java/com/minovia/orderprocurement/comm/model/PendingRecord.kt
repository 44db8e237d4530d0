package com.minovia.orderprocurement.comm.model

import com.minovia.orderprocurement.procurement.model.ProcurementReceiveProduct
import java.math.BigDecimal

/**
 * An order line still to be received: quantity bought and received so far; localQuantity is what
 * the user receives now.
 */
data class PendingRecord(
        var orderProductId: Long? = null,
        var itemId: String? = null,
        var quantity: BigDecimal? = null,
        var receivedQuantity: BigDecimal? = null,
        var localQuantity: BigDecimal? = null,
        var product: ProcurementReceiveProduct? = null
)
