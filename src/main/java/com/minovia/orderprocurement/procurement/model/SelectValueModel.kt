package com.minovia.orderprocurement.procurement.model

/** One option of a selection field: its id, label and stored value (selectId / select_value as the form reads them). */
data class SelectValueModel(var id: Long? = null, var name: String? = null, var value: String? = null,
                            var selectId: String? = null, var select_value: String? = null)
