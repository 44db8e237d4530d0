package com.minovia.orderprocurement.procurement.model

import java.math.BigDecimal

/** One line of a receipt sent to the server. */
data class ReceiveInventoryParam(var orderProductId: Long?, var itemId: String?, var quantity: BigDecimal?)
