/*
 * Every parameter has a default, giving a no-argument constructor; unlike price, discount and
 * quantity, taxRate is never null and starts at zero.
 */
package com.jaltero.modules.order.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/** A product line of an order being modified, as the order detail gives it. Parcelled as its JSON. */
class OrderDetailProductEntity(
        var id: Long? = null,
        var itemId: String? = null,
        var rootItemId: String? = null,
        var code: String? = null,
        var name: String? = null,
        var attributes: Map<String, String>? = null,
        var imageUrl: String? = null,
        var unit: String? = null,
        var saleUnit: com.jaltero.bean.SaleEquivalent? = null,
        var price: BigDecimal? = null,
        var taxRate: BigDecimal = BigDecimal.ZERO,
        var discount: BigDecimal? = null,
        var quantity: BigDecimal? = null,
        var comment: String? = null,
        var deadLine: String? = null,
        var customerRequestDeadLine: String? = null,
        var copyId: String = ""
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(OrderDetailProductEntity::class.java)
    }
}
