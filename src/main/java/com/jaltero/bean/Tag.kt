package com.jaltero.bean

/**
 * A tag the tenant defines for one kind of record (getTags(type)), e.g. type 5 for purchase orders.
 */
class Tag(
        var id: Long? = null,
        var name: String? = null
)
