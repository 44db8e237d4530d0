package com.jaltero.procedure

import android.content.Context
import java.math.BigDecimal

/** The number with the configured decimals (see formatDecimal). */
fun BigDecimal?.formatDecimal(): String = formatDecimal(this)

/** The plan window from this start time to endTime (see formatRelativeTime). */
fun Long?.formatRelativeTime(endTime: Long?, isDateTime: Boolean): String = formatRelativeTime(this, endTime, isDateTime)

/** The colour of a plan window (see getRelativeTimeTextColor). */
fun Context.getRelativeTimeTextColor(startTime: Long?, endTime: Long?, isDateTime: Boolean): Int =
        getRelativeTimeTextColor(this, startTime, endTime, isDateTime)

/** This label with its slip character in dotColor and the part after it at textSize (px): "报工数·返修". */
fun String.formatNumberUnit(slip: String, dotColor: Int, textSize: Int): android.text.SpannableStringBuilder {
    val ssb = android.text.SpannableStringBuilder(this)
    val index = indexOf(slip)
    if (index >= 0) {
        ssb.setSpan(android.text.style.ForegroundColorSpan(dotColor), index, index + slip.length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(android.text.style.AbsoluteSizeSpan(textSize), index + slip.length, length, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return ssb
}
