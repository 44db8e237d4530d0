package com.minovia.orderprocurement.procurement.model

/**
 * A custom field the tenant defined for orders (orderType 1) or their lines (2): id, label, kind
 * (1 text, 2 selection, 3 date), whether it must be filled (required 1) and its options.
 */
data class ExtendedFieldModel(
        var id: Long = 0,
        var name: String = "",
        var type: Int = 0,
        var required: Int = 0,
        var selectValue: List<SelectValueModel> = emptyList()
)
