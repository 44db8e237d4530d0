package com.jaltero.modules.inventory.entities

import com.jaltero.bean.Item
import java.math.BigDecimal

/**
 * A product line of a stock task: the product, the quantity still to move (in the product's
 * unit), the unit of the line when it is not the product's base unit, and the line's type
 * (0 qualified, otherwise unqualified goods).
 */
class Record(
        var id: Long? = null,
        var item: Item = Item(),
        var quantity: BigDecimal? = null,
        var unit: UnitBean? = null,
        var type: Int? = null
)
