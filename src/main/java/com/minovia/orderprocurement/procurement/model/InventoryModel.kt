package com.minovia.orderprocurement.procurement.model

import java.math.BigDecimal

/** A material's qualified stock. */
data class InventoryModel(var rootItemId: String? = null, var qualified: BigDecimal? = null)
