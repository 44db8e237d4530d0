/*
 * Parses, formats and compares dates with SimpleDateFormat, using FORMAT (yyyy-MM-dd) whenever a
 * pattern is null or empty. str2Calendar wraps str2Date, and the Calendar overload of date2Str
 * delegates to the Date one; getCurDateStr and getFirstAndLastOfMonth apply them to the current
 * moment. Parse failures are printed and become null, or 0 from compareDate, instead of being
 * thrown.
 */
package com.jaltero.ncbase.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@SuppressLint("SimpleDateFormat")
val yyyyMMddHHmmss = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
@SuppressLint("SimpleDateFormat")
val MMddHHmm = SimpleDateFormat("MM-dd HH:mm")


fun formatMMddHHmm(time: Long): String = MMddHHmm.format(time)


//当前月第一天和最后一天
fun getFirstAndLastOfMonth(dates: MutableList<String>) {
    val format = SimpleDateFormat("yyyy-MM-dd")
    val c = Calendar.getInstance()
    //获取当前月第一天：
    val date = c.time
    // Round-tripping through a yyyy-MM-dd string drops the time of day, leaving c1 at midnight;
    // the !! relies on its own output parsing back.
    val c1 = str2Calendar(format.format(date), "yyyy-MM-dd")!!
    c1.set(Calendar.DAY_OF_MONTH, 1)// 设置为1号,当前日期既为本月第一天
    // MONTH is zero-based, so index 2 becomes 3 and is padded to 03; day 1 pads to 01.
    dates.add(c1[Calendar.YEAR].toString() + "-" + (if (c1[Calendar.MONTH] + 1 >= 10) c1[Calendar.MONTH] + 1 else "0" + (c1[Calendar.MONTH] + 1)) + "-" + (if (c1[Calendar.DAY_OF_MONTH] < 10) "0" + c1[Calendar.DAY_OF_MONTH] else c1[Calendar.DAY_OF_MONTH].toString()))
    //获取当前月最后一天
    c1.set(Calendar.DAY_OF_MONTH, c1.getActualMaximum(Calendar.DAY_OF_MONTH))
    // getActualMaximum set the day to the month's real length (28 to 31), so this is the last day.
    dates.add(c1[Calendar.YEAR].toString() + "-" + (if (c1[Calendar.MONTH] + 1 >= 10) c1[Calendar.MONTH] + 1 else "0" + (c1[Calendar.MONTH] + 1)) + "-" + (if (c1[Calendar.DAY_OF_MONTH] < 10) "0" + c1[Calendar.DAY_OF_MONTH] else c1[Calendar.DAY_OF_MONTH].toString()))
}

fun getCurDateStr(format: String = "yyyy-MM-dd"): String? {
    return date2Str(Calendar.getInstance(), format)
}

/**
 * 获取本周一或本周日的日期
 *
 * @param flag 1:周一 2:周日
 */
fun getMondayOrSunday(flag: Int): String? {
    try {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        // Sunday is moved back to Saturday so it counts as the end of the week that began the
        // Monday before.
        if (Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        }
        // DAY_OF_WEEK still numbers Sunday 1 to Saturday 7, so Monday (2) minus weekDay steps back
        // to Monday, e.g. Wednesday 4 gives -2 and Saturday 7 gives -5.
        calendar.firstDayOfWeek = Calendar.MONDAY
        // 获得当前日期是一个星期的第几天
        val weekDay = calendar.get(Calendar.DAY_OF_WEEK)
        // 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
        calendar.add(Calendar.DATE, calendar.firstDayOfWeek - weekDay)
        val startDate = calendar.firstDayOfWeek.toString() + "-" + weekDay + "+6=" + (calendar.firstDayOfWeek
                - weekDay + 6)
        println(startDate)
        if (flag == 1) {
            return sdf.format(calendar.time)
        }
        // Six days after Monday is Sunday; flags other than 1 or 2 fall through and return null.
        calendar.add(Calendar.DATE, 6)
        if (flag == 2) {
            return sdf.format(calendar.time)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return null
}

@JvmOverloads
fun str2Calendar(str: String, format: String? = null): Calendar? {
    val date = str2Date(str, format)
    if (date != null) {
        val ca = Calendar.getInstance()
        ca.time = date
        return ca
    }
    return null
}

@JvmOverloads
fun str2Date(str: String?, format: String? = null): Date? {
    var format = format
    if (null == str || 0 == str.length) {
        return null
    }

    if (null == format || 0 == format.length) {
        format = FORMAT
    }

    var date: Date? = null
    try {
        date = SimpleDateFormat(format).parse(str)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return date
}

@JvmOverloads
fun date2Str(c: Calendar?, format: String? = null): String? {
    return if (null == c) {
        null
    } else date2Str(c.time, format)
}

@JvmOverloads
fun date2Str(d: Date?, format: String? = null): String? {
    if (null == d) {
        return null
    }

    val _format = if (null == format || 0 == format.length) {
        FORMAT
    } else {
        format
    }

    return SimpleDateFormat(_format).format(d)
}


// 比较两个日期的大小
fun compareDate(begin: String, end: String, formator: String): Int {
    // rtn stays 0 both for equal dates and when either string fails to parse.
    var rtn = 0
    val sdf = SimpleDateFormat(formator)
    try {
        val dateBegin = sdf.parse(begin)
        val dateEnd = sdf.parse(end)
        if (dateBegin.time > dateEnd.time) {
            rtn = 1
        } else if (dateBegin.time < dateEnd.time) {
            rtn = -1
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return rtn
}

const val FORMAT = "yyyy-MM-dd"
