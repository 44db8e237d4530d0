package com.jaltero.modules.productiontask.entities

import com.jaltero.bean.Production
import com.jaltero.bean.Tag

/**
 * A production order as the list shows it: number, state (the bill states of Constants.kt),
 * planned dates, products and tags.
 */
class ItemBill(
        var id: Long = 0,
        var number: String? = null,
        var state: Int = 0,
        var startDate: String? = null,
        var dueDate: String? = null,
        var productions: List<Production>? = null,
        var tags: List<Tag>? = null
)
