/*
 * Top-level helpers that turn raw values into display text for Android views: epoch-second
 * timestamps become relative day or duration labels, attribute maps become joined strings or
 * colored spans, and numbers become rounded strings or spans with mixed sizes and weights. The
 * functions keep no shared state; the time helpers build their own SimpleDateFormat and Calendar
 * on every call and read the current clock, so results depend on the device time zone and time.
 * Colors and sizes are looked up through the passed Context and R resources, and decimal rounding
 * defaults to SystemConfigHelper.lengthOfQuantity.
 */
package com.jaltero.procedure

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.jaltero.ncbase.systemconfig.SystemConfigHelper

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

/**
 * MIME type string for PDF content.
 */
const val IMAGE_TYPE_PDF = "application/pdf"

val MATERIAL_TYPE_SET = 1

val MATERIAL_TYPE_BULK = 2


const val BILL_TASK_PENDING = 0
const val BILL_TASK_DOING = 1
const val BILL_TASK_DISCARD = 2
const val BILL_TASK_NOT_PREPARE_MATERIAL = 5
const val BILL_TASK_FINISHED = 100


const val BILL_TAG = 6
const val PROCUREMENT_TAG = 5


const val FORMAT = "yyyy-MM-dd"


/**
 * Joins the values, not the keys, in map order with " | ", skipping every entry whose key contains
 * an underscore; e.g. {color: red, _id: 7, size: L} gives "red | L". A null map, or one where
 * every key is skipped, yields "".
 */
fun formatAttributes(attributes: LinkedHashMap<String, String>?): String {
    val strBuilder = StringBuilder()
    if (attributes != null) {
        for (attrName in attributes.keys) {
            if (attrName.contains("_")) {
                continue
            }

            strBuilder.append(attributes.get(attrName) + " | ")
        }

        // Removes the three-character separator left after the last value.
        if (strBuilder.length > 0) {
            strBuilder.delete(strBuilder.length - 3, strBuilder.length)
        }
    }
    return strBuilder.toString()
}

/**
 * Builds "name:value  " for each entry in insertion order, with only the value tinted by
 * primary_text1; the result keeps a trailing double space, and a null map gives an empty builder.
 */
fun formatAttributesNew(context: Context, attributes: LinkedHashMap<String, String>?): SpannableStringBuilder {
    val strBuilder = SpannableStringBuilder()
    if (attributes != null) {
        for (attrName in attributes.keys) {
            val attrValue = attributes[attrName]
            strBuilder.append(attrName + ":")
            val start = strBuilder.length
            strBuilder.append(attrValue)
            val end = strBuilder.length
            // EXCLUSIVE_EXCLUSIVE stops the color from spreading to text appended after the value.
            strBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_text1)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            strBuilder.append("  ")
        }

    }
    return strBuilder
}

// startTime and endTime are in seconds
fun formatRelativeTime(startTime: Long?, endTime: Long?, isHour: Boolean): String {
    // Both times must be positive, otherwise the label is empty. Days are compared as yyyy-MM-dd
    // strings in the default time zone, and the branches are tried in order, so a start later
    // today wins over an end today.
    if (startTime != null && startTime > 0 && endTime != null && endTime > 0) {
        val sdfDay = SimpleDateFormat("yyyy-MM-dd")
        val now = Date(System.currentTimeMillis())
        val today = sdfDay.format(now)
        val st = Date(startTime * 1000)
        val startDay = sdfDay.format(st)
        val et = Date(endTime * 1000)
        val endDay = sdfDay.format(et)
        val calendar = Calendar.getInstance()
        calendar.time = now
        calendar.add(Calendar.DATE, 1)
        val tomorrow = sdfDay.format(calendar.time)
        calendar.add(Calendar.DATE, 1)
        val theDayAfterTomorrow = sdfDay.format(calendar.time)

        calendar.time = st
        calendar.time = et
        val sdfHour = SimpleDateFormat("HH:mm")
        val sdf = SimpleDateFormat("MM-dd ")


        var hourSt = ""
        var hourEt = ""
        // Clock times appear in the label only when isHour is set; otherwise they stay empty
        // strings.
        if (isHour) {
            hourSt = sdfHour.format(st)
            hourEt = sdfHour.format(et)
        }

        if (startDay == today && now.before(st)) {
            return "今天" + hourSt + "开始"
        } else if (endDay == today && (now.before(et) || st == et)) {
            return "今天" + hourEt + "结束"
        } else if (startDay == tomorrow) {
            return "明天" + hourSt + "开始"
        } else if (endDay == tomorrow && now.after(st)) {
            return "明天" + hourEt + "结束"
        } else if (startDay == theDayAfterTomorrow) {
            return "后天" + hourSt + "开始"
        } else if (endDay == theDayAfterTomorrow && now.after(st)) {
            return "后天" + hourEt + "结束"
        } else if (now.before(st)) {
            return sdf.format(st) + hourSt + "开始"
        } else if (now.before(et)) {
            return sdf.format(et) + hourEt + "结束"
        } else {
            // Past the end, the elapsed milliseconds split into whole days and leftover whole
            // hours. Because hours is at most 23, the first branch is taken exactly when days is
            // 0: 5.5 hours late gives hours 5, shown as 6 hours (or one day without isHour), while
            // 30 hours late gives days 1, shown in days.
            val time = now.time - et.time
            val days = (time / (1000 * 60 * 60 * 24)).toInt()
            var hours = (time % (1000 * 60 * 60 * 24)).toInt()
            hours = hours / (1000 * 60 * 60)
            if (hours + 1 <= 24 && days == 0) {
                if (isHour) {
                    return "逾期" + (hours + 1) + " 小时"
                } else {
                    return "逾期1天"
                }
            } else {
                return "逾期" + days + " 天"
            }
        }
    } else {
        return ""
    }
}

/**
 * The time is in seconds. Day-of-month, month and year are compared, so "昨天" applies only when both
 * dates fall in the same month.
 */
fun formatRelativeTime(time: Long?): String {
    // A null time yields ""; the HH:mm part uses the default time zone.
    if (time != null) {
        val sdf = SimpleDateFormat("HH:mm")
        val sdfDay = SimpleDateFormat("MM-dd HH:mm")
        val t = time * 1000
        val hm = sdf.format(Date(t))

        val now = System.currentTimeMillis()

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = now
        val nowDay = calendar.get(Calendar.DATE)
        val nowMonth = calendar.get(Calendar.MONTH)
        val nowYear = calendar.get(Calendar.YEAR)

        calendar.timeInMillis = t
        val day = calendar.get(Calendar.DATE)
        val month = calendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR)

        if (day == nowDay && month == nowMonth && year == nowYear) {
            return "今天 " + hm
        } else if (nowDay - day == 1 && month == nowMonth && year == nowYear) {
            return "昨天 " + hm
        } else {
            return sdfDay.format(Date(t))
        }
    }
    return ""
}

/**
 * Unlike the other time helpers, time here is in milliseconds.
 */
fun formatTime(time: Long, format: String = "yyyy-MM-dd"): String? {
    val day = Date(time)
    val sdf = SimpleDateFormat(format)
    return sdf.format(day)
}

/**
 * Appends a Qiniu imageView2 query asking for a thumbnail bounded by the given width and height.
 */
fun formatQiniuThumbnail(urlBase: String, width: Int, height: Int): String {
    return "$urlBase?imageView2/0/w/$width/h/$height"
}

/**
 * Returns text_red once the deadline has passed, and secondary_text otherwise, including when
 * either time is null or not positive.
 */
fun getRelativeTimeTextColor(context: Context, startTime: Long?, endTime: Long?, isHour: Boolean): Int {
    var endTime = endTime
    if (startTime != null && startTime > 0 && endTime != null && endTime > 0) {
        // A start equal to the end is treated as a one-day item by moving the end 86399 seconds
        // later.
        if (startTime == endTime) {
            endTime = endTime + 86400 - 1
        }
        var timeL = endTime * 1000
        // Without isHour, the deadline is cut to local midnight of the end day by formatting and
        // reparsing the date, so an end at 14:00 turns red from 00:00 that day.
        if (!isHour) {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val fDate = sdf.parse(sdf.format(Date(endTime * 1000)))
            timeL = fDate.time
        }
        if (System.currentTimeMillis() > timeL)
            return ContextCompat.getColor(context, R.color.text_red)
    }
    return ContextCompat.getColor(context, R.color.secondary_text)
}

/**
 * Appends unit to number; when the unit is found after index 0 it gets a 16 px size and, if bold,
 * the number part becomes bold at 30 px. With a null unit indexOf("") returns 0, so no span is
 * set.
 */
fun formatNumberUnit(number: String, unit: String?, bold: Boolean = false): SpannableStringBuilder {
    var ssb: SpannableStringBuilder

    if (unit != null) {
        ssb = SpannableStringBuilder(number + unit)
    } else {
        ssb = SpannableStringBuilder(number)
    }
    val index = ssb.indexOf(unit ?: "")
    if (index > 0) {
        ssb.setSpan(AbsoluteSizeSpan(16), index, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (bold) {
            ssb.setSpan(StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(AbsoluteSizeSpan(30), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return ssb
}

/**
 * Splits text at the first occurrence of slip: everything before it gets bigSize, and slip with
 * the rest gets smallSize, both in pixels. If slip is missing or starts the text, nothing is
 * styled; e.g. "12.5kg" with slip "kg" makes "12.5" big and "kg" small.
 */
fun formatNumberUnit(text: String, slip: String, bigSize: Int, smallSize: Int): SpannableStringBuilder {
    var ssb: SpannableStringBuilder
    ssb = SpannableStringBuilder(text)
    var index = ssb.indexOf(slip)
    val length = ssb.length
    if (index > 0) {
        ssb.setSpan(AbsoluteSizeSpan(bigSize), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(AbsoluteSizeSpan(smallSize), index, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return ssb
}

/**
 * Zero or null gives "0". Otherwise the number is rounded half up to point places, trailing zeros
 * are dropped and it is printed without an exponent: with point 2, 2.005 gives "2.01", 3.10 gives
 * "3.1", and 100 gives "100" because toPlainString undoes the 1E+2 form. The default point is read
 * from SystemConfigHelper on each call.
 */
fun formatDecimal(number: BigDecimal?, point: Int = SystemConfigHelper.lengthOfQuantity): String {
    if (number == null || number.toDouble() == 0.0) {
        return "0"
    } else {
        return number.setScale(point, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
    }
}

/**
 * time is in epoch seconds; elapsed seconds are floored to minutes below an hour, hours below a
 * day and days beyond, e.g. 5400 s gives 1 hour and 90000 s gives 1 day. The three ranges cover
 * every value, so "" comes back only for null.
 */
fun formatRelativeTimeDuration(time: Long?): String {
    if (time != null) {
        // A time of 0 is shown as zero minutes rather than measured from the epoch.
        if (time == 0L) {
            return "0 " + "分钟前报工"
        } else {
            val timeMinus = System.currentTimeMillis() / 1000 - time
            if (timeMinus < 3600) {
                return "${timeMinus / 60} 分钟前报工"
            } else if (timeMinus in 3600..86399) {
                return "${timeMinus / 3600} 小时前报工"
            } else if (timeMinus >= 86400) {
                return "${timeMinus / 86400} 天前报工"
            }
        }
    }
    return ""
}

/**
 * Same thresholds and flooring as formatRelativeTimeDuration, with a different suffix.
 */
fun formatRelativeTimeDurationNew(time: Long?): String {
    if (time != null) {
        if (time == 0L) {
            return "0 分钟前派发"
        } else {
            val timeMinus = System.currentTimeMillis() / 1000 - time
            if (timeMinus < 3600) {
                return "${timeMinus / 60} 分钟前派发"
            } else if (timeMinus in 3600..86399) {
                return "${timeMinus / 3600} 小时前派发"
            } else if (timeMinus >= 86400) {
                return "${timeMinus / 86400} 天前派发"
            }
        }
    }
    return ""
}

/**
 * Same thresholds and flooring again, with only the bare time suffix.
 */
fun formatCompleteTimeDuration(time: Long?): String {
    if (time != null) {
        if (time == 0L) {
            return "0 分钟前"
        } else {
            val timeMinus = System.currentTimeMillis() / 1000 - time
            if (timeMinus < 3600) {
                return "${timeMinus / 60} 分钟前"
            } else if (timeMinus in 3600..86399) {
                return "${timeMinus / 3600} 小时前"
            } else if (timeMinus >= 86400) {
                return "${timeMinus / 86400} 天前"
            }
        }
    }
    return ""
}

/**
 * Formats every entry as "name: value; " in map order, keeping the trailing separator; unlike
 * formatAttributes, no key is skipped.
 */
fun formatAttributeS(attributes: LinkedHashMap<String, String>?): String {
    val strBuilder = StringBuilder()
    if (attributes != null) {
        for (attrName in attributes.keys) {
            strBuilder.append(attrName + ": " + attributes.get(attrName) + "; ")
        }
    }
    return strBuilder.toString()
}

/**
 * Builds an uppercase, toneless pinyin key: whitespace is dropped, each CJK character in
 * U+4E00..U+9FA5 adds its pinyin, ASCII letters are kept with their case, and anything else
 * becomes "#"; e.g. "Ab 3" gives "Ab#".
 */
fun getPinyin(str: String): String {
    var pinyinStr = ""
    val format = HanyuPinyinOutputFormat()
    format.caseType = HanyuPinyinCaseType.UPPERCASE
    format.toneType = HanyuPinyinToneType.WITHOUT_TONE
    for (k in str.toCharArray()) {
        if (Character.isWhitespace(k)) {
            continue
        } else if (k.toString().matches("[\\u4E00-\\u9FA5]+".toRegex())) {
            try {
                val temp = PinyinHelper.toHanyuPinyinStringArray(k, format)
                // Only the first reading is used, so a character with several readings always maps
                // to that one.
                pinyinStr += temp[0]
            } catch (e: BadHanyuPinyinOutputFormatCombination) {
                e.printStackTrace()
                pinyinStr += ""
            }

        } else if (k.toString().matches("^[a-zA-Z]*".toRegex())) {
            pinyinStr += k
        } else {
            pinyinStr += "#"
        }
    }
    return pinyinStr
}

/**
 * Kotlin's Double.toBigDecimal goes through the decimal string form, so 0.1 is rounded as 0.1 and
 * not as its binary expansion.
 */
fun formatDouble(number: Double?, point: Int = SystemConfigHelper.lengthOfQuantity): String {
    if (number == null || number == 0.0) {
        return "0"
    } else {
        return formatDecimal(number.toBigDecimal(), point)
    }
}

/**
 * Enlarges the first occurrence of number's plain string inside s to the middle_text dimension,
 * truncated to whole pixels; a match at index 0 or no match leaves s unstyled.
 */
fun formatNumberText(context: Context, s: String, number: BigDecimal): SpannableStringBuilder {
    var ssb = SpannableStringBuilder(s)
    var index = ssb.indexOf(number.toPlainString())
    if (index > 0) {
        ssb.setSpan(AbsoluteSizeSpan(context.resources.getDimension(R.dimen.middle_text).toInt()), index, index + number.toPlainString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return ssb
}
