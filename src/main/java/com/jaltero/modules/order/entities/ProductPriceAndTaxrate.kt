package com.jaltero.modules.order.entities

import java.math.BigDecimal

/** The price (by currency id) and tax rate of a product for a customer at a quantity. */
class ProductPriceAndTaxrate(
        var rootItemId: String? = null,
        var quantity: BigDecimal? = null,
        var taxRate: BigDecimal? = null,
        var priceMap: Map<String, BigDecimal>? = null
) {
    val tax_rate get() = taxRate
}
