package com.jaltero.inventory.manage.model

/** A product category (产品分类). */
class CategoryInfo(
        val id: Long = 0,
        val name: String = ""
)
