package com.jaltero.bean

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/** An extra charge of an order: name and amount (also in the base currency). Parcelled as its JSON. */
class ExtraPrice(var name: String? = null, var price: BigDecimal? = null, var baseCurrencyPrice: BigDecimal? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(ExtraPrice::class.java)
    }
}
