package com.minovia.orderprocurement.procurement.model

/** A custom field the tenant defined for orders: id, label, kind (2 selection) and its options. */
data class ExtendedFieldModel(
        var id: Long? = null,
        var name: String? = null,
        var fieldType: Int = 0,
        var selectValue: List<SelectValueModel>? = null
)
