package com.jaltero.bean

/** A customer's delivery address. */
class OrderAddress(
        var country: Area? = null,
        var province: Area? = null,
        var city: Area? = null,
        var district: Area? = null,
        var address: String? = null
)
