package com.jaltero.bean

import java.math.BigDecimal

/**
 * A material (product) as the material pickers hold it: its code, name, unit and category, its
 * attributes (name -> value, in the server's order) and its stock.
 */
class ProductInfo(
        var id: String? = null,
        var name: String? = null,
        var code: String? = null,
        var category: String? = null,
        var customAttributeList: LinkedHashMap<String, String>? = null,
        var inventory: BigDecimal? = null,
        var unit: String? = null
)
