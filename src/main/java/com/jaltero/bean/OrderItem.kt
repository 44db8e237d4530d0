package com.jaltero.bean

import com.jaltero.modules.order.entities.OrderProcessBean

/** One sales order in the order list. */
class OrderItem(
        var orderId: Long? = null,
        var orderNumber: String? = null,
        var customerOrderNumber: String? = null,
        var customerName: String? = null,
        var createTime: String? = null,
        var orderStatus: Int = 0,
        var createClient: Int = 0,
        var currency: Int = 1,
        var returnStatus: Int = 0,
        var rejectStatus: Int = 0,
        var isAllBatchAudit: Boolean = false,
        val orderProcess: OrderProcessBean? = null,
        var orderProducts: List<OrderItemProduct> = emptyList()
)

/** A line of a listed order: ordered and shipped quantities. */
class OrderItemProduct(var quantity: Double = 0.0, var outQuantity: Double = 0.0)
