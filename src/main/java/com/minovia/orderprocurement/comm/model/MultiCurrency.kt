package com.minovia.orderprocurement.comm.model

import java.math.BigDecimal

/**
 * A currency the tenant trades in: its id (1 is the base currency ￥), name, English code, sign
 * and its rate to the base currency.
 */
data class MultiCurrency(var id: Int = 0, var desc: String? = null, var engDesc: String? = null, var sign: String? = null, var rate: BigDecimal? = null)
