package com.minovia.orderprocurement.procurement.model

/** A custom field's value as the order form sends it. */
data class ExtendedFieldParam(var id: Long, var value: Any?, var type: Int)
