package com.jaltero.inventory.manage.model

import java.io.Serializable

/** The product of a stock row: ids, name, code, unit and attributes (name → value). */
class Product(
        val id: String? = null,
        val rootItemId: String? = null,
        val name: String? = null,
        val code: String? = null,
        val unit: String? = null,
        val attributes: LinkedHashMap<String, String> = LinkedHashMap()
) : Serializable
