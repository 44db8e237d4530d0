package com.jaltero.bean

/**
 * A customer as the order staff list gives it (picked A–Z in CustomerDialog).
 */
class Customer(
        var id: Long? = null,
        var name: String? = null
)
