package com.jaltero.bean

/**
 * One group of the product filter: id -2 the material types, -1 the categories, else the spec id
 * of an attribute; values are what can be picked in it.
 */
class MaterialFilterAttributes(
        var id: Long? = null,
        var name: String? = null,
        var values: List<MaterialFilterAttributesItem>? = null
)
