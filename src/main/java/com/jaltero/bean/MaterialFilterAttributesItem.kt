package com.jaltero.bean

/** One pickable value of a filter group (attribute values have a name only). */
class MaterialFilterAttributesItem(
        var id: Long? = null,
        var name: String? = null
)
