package com.minovia.orderprocurement.comm.model

import java.math.BigDecimal

/** An extra charge of an order (freight ...), in the order's currency and in the base currency. */
data class ExtraPrice(var name: String? = null, var price: BigDecimal? = null, var baseCurrencyPrice: BigDecimal? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(ExtraPrice::class.java)
    }
}
