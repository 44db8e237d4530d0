package com.jaltero.bean

/** A picked catalogue product and the number wanted. */
class ProductItem(
        var item_id: String? = null,
        var number: Double? = null
)
