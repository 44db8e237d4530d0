package com.minovia.orderprocurement.procurement.model

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator

/** A custom field's value on an order: field id, label, kind and the value as text. */
data class DetailExtendedFieldModel(
        var fieldId: Long? = null,
        var name: String? = null,
        var fieldType: Int = 0,
        var value: String? = null,
        var required: Int = 0
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(DetailExtendedFieldModel::class.java)
    }
}
