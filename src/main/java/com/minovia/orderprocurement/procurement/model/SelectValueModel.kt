package com.minovia.orderprocurement.procurement.model

/** One option of a selection field. */
data class SelectValueModel(var id: Long? = null, var name: String? = null, var value: String? = null)
