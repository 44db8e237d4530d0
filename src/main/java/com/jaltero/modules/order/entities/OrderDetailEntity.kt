/*
 * Every constructor parameter has a default, so Kotlin also gives the class a no-argument
 * constructor; the nested Invoice, product lines and extra charges travel with it when parcelled.
 */
package com.jaltero.modules.order.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/** The order the modify screen edits, as the order detail gives it. Parcelled as its JSON. */
class OrderDetailEntity(
        var orderId: Long? = null,
        var orderNumber: String? = null,
        var orderStatus: Int? = null,
        var customerId: Long? = null,
        var customerName: String? = null,
        var customerOrderNumber: String? = null,
        var currency: Int = 1,
        var exchangeRate: BigDecimal? = null,
        var invoice: Invoice? = null,
        var payCondition: com.jaltero.bean.ItemNameId? = null,
        var hasMoreDeadLine: Int = 0,
        var salesStaffId: Long? = null,
        var salesStaffName: String? = null,
        var deadLine: String? = null,
        var customerRequestDeadLine: String? = null,
        var customerAddressId: Long? = null,
        var customerAddressInfo: com.jaltero.bean.OrderCustomerAddressInfo? = null,
        var hasSpecialPrice: Int = 0,
        var specialPrice: BigDecimal? = null,
        var products: List<OrderDetailProductEntity>? = null,
        var extraPrice: List<OrderExtraPriceEntity>? = null
) : JsonParcelable() {
    /**
     * Holds only a nullable invoiceType, so invoice?.invoiceType can be null either because
     * invoice or its type is missing.
     */
    class Invoice(var invoiceType: Int? = null)

    companion object {
        @JvmField
        val CREATOR = jsonCreator(OrderDetailEntity::class.java)
    }
}
