package com.jaltero.modules.order.pendingreceive.entities

import java.math.BigDecimal

/**
 * A purchase-order line whose goods are not all received: ordered (purchaseQuantity), received so
 * far (appliedQuantity), due by deadLine (ms); currentAppliedQuantity is what the user receives now.
 */
class PendingReceiveItem(
        val id: Long = 0,
        val orderId: Long = 0,
        val orderNumber: String? = null,
        val supplierName: String? = null,
        val product: Product = Product(),
        val purchaseQuantity: BigDecimal = BigDecimal.ZERO,
        val appliedQuantity: BigDecimal = BigDecimal.ZERO,
        val deadLine: Long? = null,
        var currentAppliedQuantity: BigDecimal? = null
) {
    class Product(
            val code: String? = null,
            val name: String? = null,
            val imageUrl: String? = null,
            val unit: String? = null,
            val attributes: Map<String, String>? = null,
            val purchaseUnit: Unit? = null
    )

    class Unit(val unitName: String? = null)
}
