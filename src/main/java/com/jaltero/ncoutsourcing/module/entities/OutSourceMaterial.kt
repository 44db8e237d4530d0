package com.jaltero.ncoutsourcing.module.entities

import java.math.BigDecimal
import java.util.LinkedHashMap

/**
 * A material an outsourcing task sends out, with its planned, due and sent quantities.
 */
class OutSourceMaterial(
        var itemId: String? = null,
        var item: Item? = null,
        var planQuantity: BigDecimal? = null,
        var shouldSendingQuantity: BigDecimal? = null,
        var alreadySendingQuantity: BigDecimal? = null
) {
    class Item(
            var code: String? = null,
            var name: String? = null,
            var unit: String? = null,
            var attributes: LinkedHashMap<String, String>? = null
    )
}
