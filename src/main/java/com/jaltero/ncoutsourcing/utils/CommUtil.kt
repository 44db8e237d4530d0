/*
 * Turns raw values into display text: attribute maps become joined or coloured strings, date
 * strings and timestamps become relative labels such as today, time remaining or overdue, and
 * numbers become rounded plain strings or styled text. All the functions are standalone top-level
 * helpers with no shared state. Each date helper reads the current clock and builds its own
 * SimpleDateFormat on every call. formatDouble passes its work to formatDecimal, and the
 * date-string helpers use FORMAT as their day pattern.
 */
package com.jaltero.ncoutsourcing.utils

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncoutsourcing.R

import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

/**
 * Day pattern shared by the date helpers; the minute-precision variants append " HH:mm" to it.
 */
const val FORMAT = "yyyy-MM-dd"

/**
 * 组装附加描述
 */
fun formatAttributes(attributes: LinkedHashMap<String, String>?): String {
    val stringBuilder = StringBuilder()
    if (attributes != null) {
        for (k in attributes.keys) {
            // Entries whose key contains an underscore are skipped entirely.
            if (!k.contains("_")){
                stringBuilder.append(attributes[k] + " | ")
            }
        }
        // Removes the final three-character " | ", so {a=x, b=y} yields "x | y". A null map, or
        // one whose keys are all skipped, yields "".
        if (stringBuilder.isNotEmpty()) stringBuilder.delete(stringBuilder.length - 3, stringBuilder.length)
    }
    return stringBuilder.toString()
}

@Suppress("SimpleDateFormat")
fun formatDateColor(date: String, isHour: Int): Int {
    val curDate = Date(System.currentTimeMillis())
    if (isHour==1){
        val formatter = "$FORMAT HH:mm"
        val simpleDateFormat = SimpleDateFormat(formatter)
        // Formatting now and parsing it back truncates the current time to the input's precision,
        // so in day mode any moment of today compares equal to today's date.
        val current = simpleDateFormat.format(curDate)
        try {
            val startDate = simpleDateFormat.parse(date)
            val today = simpleDateFormat.parse(current)
            // Past maps to red, future to secondary text, and the same minute or day to orange. An
            // unparsable string falls through to the secondary colour returned at the end.
            return when {
                today.compareTo(startDate) > 0 -> R.color.text_red
                today.compareTo(startDate) < 0 -> R.color.secondary_text
                today.compareTo(startDate) == 0 -> R.color.flag_orange
                else -> R.color.secondary_text
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }else{
        val simpleDateFormat = SimpleDateFormat(FORMAT)
        val current = simpleDateFormat.format(curDate)
        try {
            val startDate = simpleDateFormat.parse(date)
            val today = simpleDateFormat.parse(current)
            return when {
                today.compareTo(startDate) > 0 -> R.color.text_red
                today.compareTo(startDate) < 0 -> R.color.secondary_text
                today.compareTo(startDate) == 0 -> R.color.flag_orange
                else -> R.color.secondary_text
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }
    return R.color.secondary_text
}

/**
 * 组装附加描述
 */
fun formatAttributesNew(context: Context, attributes: LinkedHashMap<String, String>?): SpannableStringBuilder {
    val stringBuilder = SpannableStringBuilder()

    if (attributes != null) {
        for (k in attributes.keys) {
            val value: CharSequence? = attributes[k]
            // Each entry renders as "key:value" followed by two spaces, so the result keeps a
            // trailing double space.
            stringBuilder.append(k + ":")

            val start = stringBuilder.length
            stringBuilder.append(value)
            val end = stringBuilder.length
            val textAppearanceSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_text1))
            // Only the value is coloured. EXCLUSIVE_EXCLUSIVE stops text appended later, such as
            // the next key, from taking the colour.
            stringBuilder.setSpan(textAppearanceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            stringBuilder.append("  ")
        }
    }
    return stringBuilder
}

@Suppress("SimpleDateFormat")
fun formatRelativeDate(date: String, isHour: Int): String {
    val curDate = Date(System.currentTimeMillis())
    if (isHour==1){
        val formatter = "$FORMAT HH:mm"
        val simpleDateFormat = SimpleDateFormat(formatter)
        val current = simpleDateFormat.format(curDate)
        try {
            val startDate = simpleDateFormat.parse(date)
            val today = simpleDateFormat.parse(current)
            // Both sides are truncated to the minute, so a deadline in the current minute reads as
            // today.
            return when {
                today.compareTo(startDate) == 0 -> "今天"
                today.compareTo(startDate) < 0 -> {
                    val time = startDate.time - today.time
                    // Whole days plus the leftover whole hours of the gap. A deadline 26.5 hours
                    // ahead gives day 1 and hour 2, which produces the remaining-1-day-2-hours
                    // text.
                    val day = (time / (24 * 60 * 60 * 1000)).toInt()
                    val hour = (time % (24 * 60 * 60 * 1000)).toInt() / (60 * 60 * 1000)
                    if (day>0){
                        "还剩" + day + "天" + hour + "小时"
                    }else if (hour>0){
                        "还剩" + hour + "小时"
                    }else if (hour==0){
                        "最后1小时"
                    }else{
                        ""
                    }
                }
                // Mirrors the remaining case with the difference reversed. A gap under an hour
                // past the deadline still reports one hour overdue.
                today.compareTo(startDate) > 0 -> {
                    val time = today.time - startDate.time
                    val day = (time / (24 * 60 * 60 * 1000)).toInt()
                    val hour = (time % (24 * 60 * 60 * 1000)).toInt() / (60 * 60 * 1000)
                    if (day>0){
                        "逾期" + day + "天" + hour + " 小时"
                    }else if (hour>0){
                        "逾期" + hour + "小时"
                    }else if (hour==0){
                        "逾期1小时"
                    }else{
                        ""
                    }
                }
                else -> ""
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }else{
        val simpleDateFormat = SimpleDateFormat(FORMAT)
        val current = simpleDateFormat.format(curDate)
        try {
            val startDate = simpleDateFormat.parse(date)
            val today = simpleDateFormat.parse(current)
            // Day mode counts only whole days between the parsed dates; a deadline three days
            // ahead gives the remaining-3-days text.
            return when {
                today.compareTo(startDate) == 0 -> "今天"
                today.compareTo(startDate) < 0 -> {
                    val time = startDate.time - today.time
                    val day = (time / (24 * 60 * 60 * 1000)).toInt()
                    "还剩" + day + "天"
                }
                today.compareTo(startDate) > 0 -> {
                    val time = today.time - startDate.time
                    val day = (time / (24 * 60 * 60 * 1000)).toInt()
                    "逾期" + day + "天"
                }
                else -> ""
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }
    return ""
}

@Suppress("SimpleDateFormat")
fun formatRelativeTime(startTime: Long?, endTime: Long?, isHour: Boolean): String {
    // Both times are epoch seconds and must be positive; otherwise the result is "".
    if (startTime != null && startTime > 0 && endTime != null && endTime > 0) {
        val dayFormat = SimpleDateFormat("yyyy-MM-dd")
        val curDate = Date(System.currentTimeMillis())
        val todayString = dayFormat.format(curDate)//今天日期
        val startDate = Date(startTime * 1000)
        val formatStart = dayFormat.format(startDate)
        val endDate = Date(endTime * 1000)
        val formatEnd = dayFormat.format(endDate)
        val calendar = Calendar.getInstance()
        calendar.time = curDate
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        // Tomorrow and the day after are kept as day strings so they can be matched against
        // formatStart and formatEnd as text.
        val tomorrow = dayFormat.format(calendar.time)//明天日期
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val dayAfterTomorrow = dayFormat.format(calendar.time)//后天日期
        calendar.time = startDate
        calendar.time = endDate
        val startHHmm = SimpleDateFormat("HH:mm")
        val endHHmm = SimpleDateFormat("HH:mm")
        val endMMdd = SimpleDateFormat("MM-dd ")
        var startClock = ""
        var endClock = ""
        // Clock times are added only in hour mode; otherwise the labels carry just the day.
        if (isHour) {
            startClock = startHHmm.format(startDate)
            endClock = endHHmm.format(endDate)
        }
        // Branch order decides the label. A start later today wins over an end today, and an end
        // today also matches an already-past end when start equals end. After the named-day checks
        // come month-day labels, and finally the overdue count.
        return if (formatStart == todayString && curDate.before(startDate)) "今天" + startClock + "开始"
        else if (formatEnd == todayString && (curDate.before(endDate) || startDate == endDate)) "今天" + endClock + "结束"
        else if (formatStart == tomorrow) "明天" + startClock + "开始"//明天开始
        else if (formatEnd == tomorrow && curDate.after(startDate)) "明天" + endClock + "结束"
        else if (formatStart == dayAfterTomorrow) "后天" + startClock + "开始"//后天开始
        else if (formatEnd == dayAfterTomorrow && curDate.after(startDate)) "后天" + endClock + "结束"
        else if (curDate.before(startDate)) endMMdd.format(startDate) + startClock + "开始"//今天之后
        else if (curDate.before(endDate)) endMMdd.format(endDate) + endClock + "结束"//今天之后
        else {
            // Reached only once now is at or after the end, so the difference is not negative.
            val day = ((curDate.time - endDate.time) / (24 * 60 * 60 * 1000)).toInt()
            // Leftover hours are rounded up by adding one, so hour runs from 1 to 24. For example,
            // 3.5 hours past the end gives day 0 and hour 4.
            val hour = ((curDate.time - endDate.time) % (24 * 60 * 60 * 1000)).toInt() / (60 * 60 * 1000) + 1//已超时小时
            // Within the first day overdue, hour mode reports hours and day mode reports one day.
            // From one full day onward, the whole-day count is used.
            if (hour <= 24 && day == 0) if (isHour) "逾期" + hour + " 小时" else "逾期1天" else "逾期" + day + " 天"
        }
    }
    return ""
}

@Suppress("SimpleDateFormat")
fun formatRelativeTime(time: Long?): String {
    if (time != null) {
        val startHHmm = SimpleDateFormat("HH:mm")
        val endMMdd = SimpleDateFormat("MM-dd HH:mm")
        // Input is epoch seconds.
        val mDate = Date(time * 1000)
        val mTime = startHHmm.format(mDate)
        val ts = System.currentTimeMillis()
        val date = Calendar.getInstance()
        date.timeInMillis = ts
        // Now and the target are compared by year, month and day-of-month fields, read from one
        // Calendar in the default time zone.
        val mDay = date.get(Calendar.DAY_OF_MONTH)//当前天
        val mMoth = date.get(Calendar.MONTH)//当前月
        val mYear = date.get(Calendar.YEAR)
        date.timeInMillis = mDate.time
        val aDay = date.get(Calendar.DAY_OF_MONTH)
        val aMoth = date.get(Calendar.MONTH)
        val aYear = date.get(Calendar.YEAR)
        return when {
            aDay == mDay && aMoth == mMoth && aYear == mYear -> "今天 $mTime"
            // Yesterday means a day-of-month exactly one lower in the same month and year. Every
            // other time, future ones included, shows month-day and clock.
            mDay - aDay == 1 && aMoth == mMoth && aYear == mYear -> "昨天 $mTime"
            else -> endMMdd.format(mDate)//超过两天直接显示
        }
    }
    return ""
}

/**
 * Unlike the relative-time helpers, time here is in milliseconds.
 */
fun formatTime(time: Long, format: String = FORMAT): String? {
    val date = Date(time)
    val formatter = SimpleDateFormat(format)
    return formatter.format(date)
}

fun formatQiniuThumbnail(urlBase: String, width: Int, height: Int): String {
    // Width 200 and height 100 give "<urlBase>?imageView2/0/w/200/h/100".
    return "$urlBase?imageView2/0/w/$width/h/$height"
}

fun formatDouble(number: Double?, point: Int = SystemConfigHelper.lengthOfQuantity): String {
    var str = "0"
    // Null and zero both yield "0" without calling formatDecimal.
    if (number != null && number != 0.0)
        str = formatDecimal(number.toBigDecimal(), point)
    return str
}

fun formatDecimal(number: BigDecimal?, point: Int = SystemConfigHelper.lengthOfQuantity): String {
    var str = ""
    if (number != null && number.toDouble() != 0.0) {
        // Rounds half up to point decimals, then drops trailing zeros and avoids exponent form.
        // With point 2, 2.504 gives "2.5", and 100 gives "100" rather than "1E+2".
        str = number.setScale(point, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
    } else {
        str = "0"
    }

    return str
}

/**
 * 格式化数字和字符串
 * @param number 格式化字符串
 * @param unit 从特定字符串开始
 * @param bold 数字部分是否加粗
 */
fun formatNumberUnit(number: String, unit: String?, bold: Boolean = false): SpannableStringBuilder {
    val style = SpannableStringBuilder()
    if (unit == null)
        style.append(number)
    else
        style.append(number + unit)
    // A null unit searches for "", which is found at 0, so no spans are set. Otherwise the first
    // occurrence is used, which may fall inside number.
    val index = style.indexOf(unit ?: "", 0, false)
    // The index must be positive, so an empty number also leaves the text unstyled.
    if (index > 0) {
        // Single-argument AbsoluteSizeSpan is in pixels; the unit, from its index to the end, is
        // set to 16px.
        val sizeSpan2 = AbsoluteSizeSpan(16)
        style.setSpan(sizeSpan2, index, style.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (bold) {
            val styleSpan = StyleSpan(Typeface.BOLD)
            style.setSpan(styleSpan, 0, index,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // In bold mode the number part is bold at 30px. For example, "12" with "kg" bolds
            // [0,2) and sizes [2,4) at 16px.
            val sizeSpan = AbsoluteSizeSpan(30)
            style.setSpan(sizeSpan, 0, index,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return style
}
