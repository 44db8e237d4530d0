package com.jaltero.bean

/** A sales order as a production bill lists it: its id and number. */
class Order(
        var id: Long = 0,
        var number: String? = null
)
