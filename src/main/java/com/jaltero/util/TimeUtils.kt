/*
 * Date helpers built on SimpleDateFormat and Calendar, with yyyy-MM-dd as the default pattern.
 * Parsing goes through str2Date, which str2Calendar wraps. Formatting goes through the Date form
 * of date2Str, and both the Calendar form and getCurDateStr delegate to it. Parse errors are
 * printed and turned into null, or into 0 in compareDate.
 */
package com.jaltero.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlin.jvm.JvmOverloads

const val FORMAT = "yyyy-MM-dd"
const val FORMAT1 = "MM-dd HH:mm"
val yyyyMMddHHmmss = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
val MMddHHmm = SimpleDateFormat(FORMAT1)
fun formatMMddHHmm(time: Long): String{
    return MMddHHmm.format(time)
}
/**
 * Appends two strings to dates: the first and the last day of the current month, each zero-padded
 * by hand, so a 30-day fourth month adds year-04-01 and then year-04-30.
 */
fun getFirstAndLastOfMonth(dates: MutableList<String>): Unit {
    var sdf = SimpleDateFormat("yyyy-MM-dd")
    var calendar = Calendar.getInstance()
    var date = sdf.format(calendar.time)
    // Formatting the current time and parsing it back drops the hours, minutes and seconds; the !!
    // below throws if that parse returns null.
    calendar = str2Calendar(date, "yyyy-MM-dd")
    calendar!!.set(Calendar.DAY_OF_MONTH, 1)
    dates.add("" + calendar.get(Calendar.YEAR) + "-" + ((if (calendar.get(Calendar.MONTH) + 1 < 10) "0" + (calendar.get(Calendar.MONTH) + 1) else (calendar.get(Calendar.MONTH) + 1).toString())) + "-" + (if (calendar.get(Calendar.DAY_OF_MONTH) < 10) "0" + (calendar.get(Calendar.DAY_OF_MONTH)) else calendar.get(Calendar.DAY_OF_MONTH).toString()))
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
    dates.add("" + calendar.get(Calendar.YEAR) + "-" + ((if (calendar.get(Calendar.MONTH) + 1 < 10) "0" + (calendar.get(Calendar.MONTH) + 1) else (calendar.get(Calendar.MONTH) + 1).toString())) + "-" + (if (calendar.get(Calendar.DAY_OF_MONTH) < 10) "0" + (calendar.get(Calendar.DAY_OF_MONTH)) else calendar.get(Calendar.DAY_OF_MONTH).toString()))
}

fun getCurDateStr(format: String = "yyyy-MM-dd"): String? {
    return date2Str(Calendar.getInstance(), format)
}

fun formatTime(time: Long, format: String = FORMAT): String? {
    val date = Date(time)
    val sdf = SimpleDateFormat(format)
    return sdf.format(date)
}
/**
 * 获取当前日期的周一或者周日日期
 */
fun getMondayOrSunday(flag: Int): String? {
    // flag 1 returns this week's Monday, 2 returns its Sunday, and any other value returns null.
    // Sunday is first moved back to Saturday, because Calendar numbers Sunday as 1 and it would
    // otherwise land on the following Monday. For Wednesday, DAY_OF_WEEK is 4, so adding MONDAY(2)
    // - 4 = -2 days reaches Monday; for Sunday, shifted to Saturday (7), adding 2 - 7 = -5 days
    // does.
    try {
        val sdf = SimpleDateFormat(FORMAT)
        val cal = Calendar.getInstance()
        if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DAY_OF_MONTH, -1)
        }
        cal.firstDayOfWeek = Calendar.MONDAY
        // 获得当前日期是一个星期的第几天
        val day = cal.get(Calendar.DAY_OF_WEEK)
        // 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
        cal.add(Calendar.DATE, cal.firstDayOfWeek - day)
        println(cal.firstDayOfWeek.toString() + "-" + day + "+6=" + (cal.firstDayOfWeek - day + 6).toString())
        if (1 == flag) {
            return sdf.format(cal.time)
        } else {
            // Monday plus 6 days is the Sunday that ends the same week.
            cal.add(Calendar.DATE, 6)
            return if (2 == flag) {
                sdf.format(cal.time)
            } else null
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return null
}

/**
 * 将字符串按照format格式转换成Calendar, 若format为null或为空则按照默认格式yyyy-MM-dd
 */
@JvmOverloads
fun str2Calendar(str: String, format: String? = null): Calendar? {
    // Returns null when str2Date cannot parse the string.
    val date = str2Date(str, format)
    if (date != null) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }
    return null
}

/**
 * 将字符串按照format格式转换成Date, 若format为null或为空则按照默认格式yyyy-MM-dd
 */
@JvmOverloads
fun str2Date(str: String?, format: String? = null): Date? {
    if (str == null || str.isEmpty()) {
        return null
    }
    val fmt = if (format == null || format.isEmpty()) FORMAT else format
    var date: Date? = null
    val sdf = SimpleDateFormat(fmt)
    try {
        // A parse failure is printed and leaves date null, so callers see null rather than an
        // exception.
        date = sdf.parse(str)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return date
}
/**
 * 将Calendar转换成字符串, format为null或为空则按照默认格式yyyy-MM-dd
 */
@JvmOverloads
fun date2Str(c: Calendar?, format: String? = null): String? =
        if (c == null) null else date2Str(c.time, format)

/**
 * 将Date转换成字符串, format为null或为空则按照默认格式yyyy-MM-dd
 */
@JvmOverloads
fun date2Str(d: Date?, format: String? = null): String? =
        if (d == null) null else {
            val f = if (format == null || format.isEmpty()) FORMAT else format
            SimpleDateFormat(f).format(d)
        }

/**
 * 如果是日期  格式为：yyyy-MM-dd
 */
fun compareDate(begin: String, end: String, formator: String): Int {
    // Returns 1 when begin is later, -1 when it is earlier and 0 when both are equal; it also
    // returns 0 when either string fails to parse with formator.
    val sdf = SimpleDateFormat(formator)
    var beginDate: Date
    var endDate: Date
    try {
        beginDate = sdf.parse(begin)
        endDate = sdf.parse(end)
        return if (beginDate.time > endDate.time) {
            1
        } else if (beginDate.time < endDate.time) {
            -1
        } else
            0
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return 0
}
