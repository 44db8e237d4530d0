package com.minovia.orderprocurement.procurement.model

/** A custom-field condition of the list filter: field id, field kind and the wanted value. */
data class FieldFilterItem(var fieldId: Long, var type: Int, var value: String)
