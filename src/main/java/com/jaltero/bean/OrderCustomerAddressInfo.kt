package com.jaltero.bean

/** The delivery address of an order, as names. */
class OrderCustomerAddressInfo(
        var province: String? = null,
        var city: String? = null,
        var district: String? = null,
        var address: String? = null,
        var receivePeople: String? = null,
        var contact: String? = null
) : java.io.Serializable
