package com.jaltero.bean

import java.math.BigDecimal

/** One product of a price request: its root item and quantity. */
class ParamObj {
    @JvmField var rootItemId: String? = null
    @JvmField var quantity: BigDecimal? = null
}
