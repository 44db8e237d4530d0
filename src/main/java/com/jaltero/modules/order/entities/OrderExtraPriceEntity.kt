package com.jaltero.modules.order.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/** An extra charge of an order: name, price and tax rate. Parcelled as its JSON. */
class OrderExtraPriceEntity(var name: String? = null, var price: BigDecimal? = null, var taxRate: BigDecimal? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(OrderExtraPriceEntity::class.java)
    }
}
