package com.minovia.nccomponents.materials.model

/**
 * A material attribute (规格), the key of the attribute filter; its values are listed beside it.
 */
data class MaterialAttributesModel(var id: Long? = null, var name: String? = null)
