package com.jaltero.modules.order.pendingdelivery.entities

import java.math.BigDecimal

/**
 * A sales-order line not yet shipped in full: ordered (quantity), shipped so far (outQuantity);
 * outInventoryProcess is the order's shipping process ("2": stock-out confirmed with the delivery).
 * selected, enable and currentRequestQuantity are the user's choice while selecting.
 */
class PendingDeliveryItem(
        val orderId: Long = 0,
        val orderProductId: Long = 0,
        val orderNumber: String? = null,
        val customerId: Long? = null,
        val customerName: String? = null,
        val product: Product? = null,
        val quantity: BigDecimal = BigDecimal.ZERO,
        val outQuantity: BigDecimal = BigDecimal.ZERO,
        val saleUnit: SaleUnit? = null,
        val outInventoryProcess: List<String>? = null,
        var selected: Boolean = false,
        var enable: Boolean = true,
        var currentRequestQuantity: Double? = null
) {
    class Product(
            val itemId: String? = null,
            val rootItemId: String? = null,
            val code: String? = null,
            val name: String? = null,
            val imageUrl: String? = null,
            val unit: String? = null,
            val attributes: Map<String, String> = emptyMap()
    )

    class SaleUnit(val unitName: String? = null)
}
