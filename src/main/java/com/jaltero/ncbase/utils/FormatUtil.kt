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

/** The same for a Double (a number field's value). */
fun ncFormatDecimal(number: Double?, point: Int = SystemConfigHelper.lengthOfQuantity): String = ncFormatDouble(number, point)

fun ncFormatDouble(number: Double?, point: Int = SystemConfigHelper.lengthOfQuantity): String {
    return if (number == null || number == 0.0) "0" else ncFormatDecimal(BigDecimal.valueOf(number), point)
}

// The same as receiver calls, e.g. quantity.ncFormatDecimal(); other JVM names keep them apart
// from the functions above.

@JvmName("ncFormatDecimalOf")
fun BigDecimal?.ncFormatDecimal(point: Int = SystemConfigHelper.lengthOfQuantity): String = ncFormatDecimal(this, point)

@JvmName("ncFormatDoubleOf")
fun Double?.ncFormatDouble(point: Int = SystemConfigHelper.lengthOfQuantity): String = ncFormatDouble(this, point)

// ---- money texts ----

/** A money amount with thousands separators and point decimals: 1234.5 gives "1,234.50"; null gives "0.00". */
fun ncFormatMoney(number: BigDecimal?, point: Int = 2): String {
    val format = java.text.DecimalFormat("#,##0" + (if (point > 0) "." + "0".repeat(point) else ""))
    format.roundingMode = java.math.RoundingMode.HALF_UP
    return format.format(number ?: BigDecimal.ZERO)
}

@JvmName("ncFormatMoneyOf")
fun BigDecimal?.ncFormatMoney(point: Int = 2): String = ncFormatMoney(this, point)

/** A unit price: at least 2 and at most 6 decimals, so 12.3 gives "12.30" and 1.234567 stays. */
fun ncFormatSpecialMoney(number: BigDecimal?): String {
    val format = java.text.DecimalFormat("#,##0.00####")
    format.roundingMode = java.math.RoundingMode.HALF_UP
    return format.format(number ?: BigDecimal.ZERO)
}

/** A product's specification values as one line ("400 * 500 | 奶白色"). */
fun ncFormatAttributes(attributes: Map<String, String>?): String = com.jaltero.formatAttributes(attributes)

/** Keeps at most digits decimals in the field; key tags the filter on the view. */
fun android.widget.EditText.editTextDecimalLimit(key: Int, digits: Int) = com.jaltero.util.EditUtil.decimalLimit(this, key, digits)

/** Whether both lists hold the same strings, in any order (two nulls are equal). */
fun deepCompareStringList(a: List<String>?, b: List<String>?): Boolean =
        a?.sorted() == b?.sorted()
