package com.jaltero.bean

/** The delivery address of an order, as names. */
class OrderCustomerAddressInfo(
        var province: String? = null,
        var city: String? = null,
        var district: String? = null,
        var address: String? = null
)
