package com.jaltero.ncbase.utils

import java.math.BigDecimal

/** A money text: two decimals, rounded half up, e.g. 12.345 gives "12.35"; null gives "0.00". */
fun BigDecimal?.ncFormatMoney(): String = (this ?: BigDecimal.ZERO).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
