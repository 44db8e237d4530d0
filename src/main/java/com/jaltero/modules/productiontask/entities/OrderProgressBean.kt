package com.jaltero.modules.productiontask.entities

/** A sales order's production progress: the work orders linked to it, and what sharing it needs. */
class OrderProgressBean(
        var orderId: Long? = null,
        var orderNumber: String? = null,
        var customerName: String? = null,
        var shareId: String? = null,
        var workOrderInfos: List<WorkOrderInfo>? = null
)
