package com.jaltero.bean

import java.math.BigDecimal
import java.util.LinkedHashMap

/**
 * One material of the material list (getMaterialItems): sale price and cost price (-1 for none),
 * tax rate, unit, stock on hand (quantity) and its attribute values by attribute name.
 */
class MaterialItemModel(
        var itemId: String? = null,
        var rootItemId: String? = null,
        var name: String? = null,
        var code: String? = null,
        var category: String? = null,
        var attributes: LinkedHashMap<String, String>? = null,
        var imageUrl: String? = null,
        var comments: String? = null,
        var price: BigDecimal? = null,
        var cost_price: BigDecimal? = null,
        var tax_rate: BigDecimal? = null,
        var unit: String? = null,
        var quantity: BigDecimal? = null
)
