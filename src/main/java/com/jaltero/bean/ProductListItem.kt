package com.jaltero.bean

import java.math.BigDecimal
import java.util.LinkedHashMap

/**
 * A catalogue product as a product list shows it: sale price and cost price (-1 for none), tax
 * rate, unit and units, stock on hand (inventory) and its attribute values by attribute name.
 */
class ProductListItem(
        var id: String? = null,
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
        var inventory: BigDecimal? = null,
        var product_unit: ProductUnit? = null
)
