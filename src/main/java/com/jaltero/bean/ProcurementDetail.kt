package com.jaltero.bean

class ProcurementDetail(
        /** Where the goods are delivered. */
        var customerAddressInfo: OrderCustomerAddressInfo? = null,
        /** 1 when the order has several delivery dates. */
        var hasMoreDeadLine: Int = 0,
        /** The products ordered. */
        var products: List<ProcurementDetailProduct>? = null
)
