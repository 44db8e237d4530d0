package com.jaltero.bean

/** An attribute (spec) the material list can be filtered by, with the values it takes. */
class MaterialAttributesMapModel(
        var specId: Long? = null,
        var name: String? = null,
        var attributes: List<String>? = null
)
