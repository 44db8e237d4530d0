package com.jaltero.ncbase.utils

import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import java.math.BigDecimal

// Quantity texts with the tenant's number of decimals (SystemConfigHelper.lengthOfQuantity),
// rounded half up with trailing zeros dropped, like formatDecimal in Constants.kt: with 2
// decimals 12.3456 gives "12.35" and 3.10 gives "3.1". Null and zero give "0".

fun ncFormatDecimal(number: BigDecimal?, point: Int = SystemConfigHelper.lengthOfQuantity): String {
    return if (number == null || number.compareTo(BigDecimal.ZERO) == 0) "0" else
        number.setScale(point, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
}

fun ncFormatDouble(number: Double?, point: Int = SystemConfigHelper.lengthOfQuantity): String {
    return if (number == null || number == 0.0) "0" else ncFormatDecimal(BigDecimal.valueOf(number), point)
}

// The same as receiver calls, e.g. quantity.ncFormatDecimal(); other JVM names keep them apart
// from the functions above.

@JvmName("ncFormatDecimalOf")
fun BigDecimal?.ncFormatDecimal(point: Int = SystemConfigHelper.lengthOfQuantity): String = ncFormatDecimal(this, point)

@JvmName("ncFormatDoubleOf")
fun Double?.ncFormatDouble(point: Int = SystemConfigHelper.lengthOfQuantity): String = ncFormatDouble(this, point)

// Money texts keep two decimals, rounded half up: 12.5 gives "12.50"; null gives "0.00".
fun ncFormatMoney(number: BigDecimal?): String =
        (number ?: BigDecimal.ZERO).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
