package com.jaltero.bean

import java.math.BigDecimal

/**
 * A product waiting for production stock-in: the product, the quantity still to stock in (in
 * its unit), and, when the production unit differs, that quantity in the production unit.
 */
class InventoryProductionItem(
        var item: Item = Item(),
        var quantity: BigDecimal? = null,
        var production_quantity: BigDecimal? = null,
        var production_unit_name: String? = null
)
