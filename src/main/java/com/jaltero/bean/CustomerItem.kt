package com.jaltero.bean

/**
 * A customer (or supplier) company in the enterprise lists.
 */
class CustomerItem(
        var id: Long? = null,
        var name: String? = null,
        var currency: Int = 1,
        var salesStaffs: ArrayList<Staff>? = null,
        var defaultPayCondition: ItemNameId? = null
)
