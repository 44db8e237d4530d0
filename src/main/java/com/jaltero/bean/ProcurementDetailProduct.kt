package com.jaltero.bean

import java.math.BigDecimal

/**
 * One product line of a purchase order: the product, its stock (inventoryQuantity) and the
 * quantity bought, in unit, with the line's remark.
 */
class ProcurementDetailProduct(
        var productName: String? = null,
        var code: String? = null,
        var attributes: LinkedHashMap<String, String>? = null,
        var unit: String? = null,
        var inventoryQuantity: BigDecimal? = null,
        var quantity: BigDecimal? = null,
        var comment: String? = null
)
