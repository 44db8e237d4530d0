package com.jaltero.inventory.manage.model

/** A product attribute (产品规格, e.g. 颜色) and the values products have for it. */
class MaterialAttributeModel(
        val id: Long = 0,
        val name: String? = null,
        val values: List<String>? = null
)
