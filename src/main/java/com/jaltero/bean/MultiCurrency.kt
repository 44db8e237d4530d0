package com.jaltero.bean

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/** A currency the company trades in: id, name, code, symbol and exchange rate. Parcelled as its JSON. */
class MultiCurrency(var id: Int? = 1, var desc: String? = null, var engDesc: String? = null,
                    var sign: String? = null, var rate: BigDecimal? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(MultiCurrency::class.java)
    }
}
