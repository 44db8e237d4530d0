/*
 * Shared top-level helpers for the inventory screens. It holds string aliases and numeric status
 * codes, plus stateless functions. These turn Unix-second timestamps and date strings into Chinese
 * relative-time labels and overdue colours, format BigDecimal and Double quantities and attribute
 * maps as plain or span-styled text, build uppercase pinyin keys, and convert quantities between
 * units. The time helpers read the device clock and default time zone on every call, so the same
 * input gives different output as time passes. Quantity helpers round half up to
 * SystemConfigHelper.lengthOfQuantity unless given a scale. checkModuleVersion sends an alias with
 * a fixed version to the API and, on failure, blocks the activity with an upgrade-or-leave dialog.
 */
package com.jaltero

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.minovia.ncversion.lib.NCVersion
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.inventory.R
import com.jaltero.ncui.dialog.ProgressDialog

import io.reactivex.disposables.Disposable

import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Random

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

val PAGE_SIZE = 30
val ALIAS_NEW_STOCK_IN = "新建入库"
val ALIAS_NEW_STOCK_OUT = "新建出库"
val ALIAS_DASHBOARD = "dashboard"
const val ALIAS_PENDING_DELIVERY = "to_deliver"  // 待发货
const val ALIAS_PENDING_RECEIVE = "to_recive"    // 待收货
val ALIAS_PRODUCTS = "products"
val ALIAS_PRODUCTION_TASK = "production_task"
val ALIAS_PROCEDURE_TASK = "procedure_task"
val ALIAS_QC_TASKS = "qc_tasks"
val ALIAS_ORDER_TASK = "audit_orders"
val ALIAS_PURCHASE_TASK = "audit_purchase"
val ALIAS_INVENTORY_TASK = "inventory_task"
val ALIAS_PROCUREMENT_QC = "procurement_qc_task"
val ALIAS_HOXUN_NEW_ORDER = "hoxon_new_order"
val ALIAS_INVENTORY = "inventory" //库存管理
val ALIAS_MACHINE = "machine" //机器管理
val ALIAS_ORDER = "order"
/**
 * Holds the same string as ALIAS_INVENTORY, so a comparison against either constant matches the
 * same alias.
 */
const val ALIAS_INVENTORY_MANAGE = "inventory"
val ALIAS_OUTSOURCE = "outsource_orders"
val ALIAS_PURCHASE= "purchase"
val DISABLE_PRICE = "--"
/**
 * FREE_ACCOUNT is 0 and PAID_ACCOUNT below is 1, while ACCOUNT_TYPE_ANDROID also uses 1, so a
 * value is only meaningful within the field it belongs to.
 */
val FREE_ACCOUNT = 0
val ACCOUNT_TYPE_ANDROID = 1

/**
 * The two numbering schemes differ: a customer is 1 in both, but a supplier is 0 here and 2 in
 * ENTERPRISE_SUPPLIER.
 */
val CLIENT_SUPPLIER = 0
val CLIENT_CUSTOMER = 1
val CLIENT_MASTER = 2
val ENTERPRISE_CUSTOMER = 1
val ENTERPRISE_SUPPLIER = 2
/**
 * The bill task states are not consecutive (0, 1, 2, 5, 100), so they cannot be compared by order
 * or used as array indexes.
 */
val BILL_TASK_PENDING = 0
val BILL_TASK_DOING = 1
val BILL_TASK_FINISHED = 100
val BILL_TASK_DISCARD = 2
val BILL_TASK_NOT_PREPARE_MATERIAL = 5 //未备料 状态值是5
val PAID_ACCOUNT = 1



/**
 * Status names are looked up by position from 0, so inserting or reordering entries changes the
 * label shown for every later index.
 */
val ORDER_STATUS = arrayOf("订单审核", "财务审核", "发货通过", "发货确认", "收货确认", "已完成", "已作废", "已删除")
val PROCUREMENT_STATUS = arrayOf("采购单审核", "财务审核", "收货确认", "已完成", "已作废", "已删除")

val PROCUREMENT_TAG= 5

val BILL_TAG= 6

val MATERIAL_TYPE_SET = 1
val MATERIAL_TYPE_BULK = 2
val IMAGE_TYPE_PDF="application/pdf"


/**
 * A null time gives an empty string. Otherwise the Unix-seconds time becomes 今天 HH:mm on the
 * current calendar day, 昨天 HH:mm on the day before, and MM-dd HH:mm on any other day.
 */
fun formatRelativeTime(time: Long?): String {
    if (time == null) return ""
    val hourFormatter = SimpleDateFormat("HH:mm")
    val dateFormatter = SimpleDateFormat("MM-dd HH:mm")
    // Seconds to milliseconds, because Date and Calendar both work in milliseconds.
    val dateTimeMs = time * 1000
    var date = hourFormatter.format(Date(dateTimeMs)).toString()

    val today = System.currentTimeMillis()

    var calendar = Calendar.getInstance()
    calendar.timeInMillis = today
    var todayDay = calendar.get(Calendar.DAY_OF_MONTH)
    var todayMonth = calendar.get(Calendar.MONTH)
    var todayYear = calendar.get(Calendar.YEAR)
    // Stepping back one day lets Calendar handle month and year rollover, so on 1 March the
    // previous day reads as the last day of February.
    calendar.add(Calendar.DAY_OF_MONTH, -1)
    val yesterdayDay = calendar.get(Calendar.DAY_OF_MONTH)
    val yesterdayMonth = calendar.get(Calendar.MONTH)
    val yesterdayYear = calendar.get(Calendar.YEAR)

    // The same Calendar is reused for the target time, so the today and yesterday fields must be
    // read before this line.
    calendar.timeInMillis = dateTimeMs
    var day = calendar.get(Calendar.DAY_OF_MONTH)
    var month = calendar.get(Calendar.MONTH)
    var year = calendar.get(Calendar.YEAR)

    return when {
        day == todayDay && month == todayMonth && year == todayYear -> {
            "今天 $date"
        }
        day == yesterdayDay && month == yesterdayMonth && year == yesterdayYear -> {
            "昨天 $date"
        }
        else -> {
            // Every other date, future ones included, is shown without the year.
            dateFormatter.format(Date(dateTimeMs))
        }
    }
}

// 创建时间距离现在
fun formatRelativeTimeDuration(time: Long?): String {
    if (time == null) return ""
    // time is Unix seconds, and 0 is reported as zero minutes ago.
    if (time == 0.toLong()) return "0 分钟前报工"

    // Dividing by 1000 keeps diff in seconds, matching time.
    val today = System.currentTimeMillis() / 1000

    val diff = today - time

    return when {
        // Minutes are truncated, so a diff of 150 gives 2 分钟前报工. A time in the future makes diff
        // negative, and it also falls into this branch.
        diff < 60 * 60 -> {
            "${diff / 60} 分钟前报工"
        }
        // Covers one hour up to 86399 seconds, so a diff of 7300 gives 2 小时前报工.
        diff in (60 * 60)..(24 * 60 * 60 - 1) -> {
            val pastHour = diff / (60 * 60)
            "$pastHour 小时前报工"
        }
        // Whole days, truncated: a diff of 86400 gives 1 天前报工 and 172000 gives 1 天前报工.
        diff >= (24 * 60 * 60) -> {
            val pastDay = diff / (24 * 60 * 60)
            "$pastDay 天前报工"
        }
        else -> {
            ""
        }
    }
}

/**
 * Returns a resolved colour int: text_red once now is past the end, otherwise secondary_text. A
 * missing or non-positive start or end also gives secondary_text. ParseException is declared
 * because day mode parses a formatted date.
 */
@Throws(ParseException::class)
fun getRelativeTimeTextColor(context: Context, startTime: Long?, endTime: Long?, isHour: Boolean): Int {
    if (startTime == null || startTime <= 0) return ContextCompat.getColor(context, com.jaltero.ncui.R.color.secondary_text)
    if (endTime == null || endTime <= 0) return ContextCompat.getColor(context, com.jaltero.ncui.R.color.secondary_text)

    var actualEndTime = 0L
    // Equal start and end stand for a single day, so the end is pushed 86399 seconds later, which
    // is the last second of that day when the end sits at midnight.
    if (startTime == endTime) {
        actualEndTime = endTime + 24 * 60 * 60 - 1
    } else {
        actualEndTime = endTime
    }
    // Day mode formats the end to yyyy-MM-dd and parses it back, which gives local midnight of the
    // end day in milliseconds. The colour therefore turns red from that midnight onward.
    if (!isHour) {
        val df = SimpleDateFormat("yyyy-MM-dd")
        actualEndTime = df.parse(df.format(Date(actualEndTime * 1000))).time
    } else {
        // 秒转换为毫秒，与当前时间比较
        actualEndTime *= 1000
    }
    return if (System.currentTimeMillis() > actualEndTime) ContextCompat.getColor(context, R.color.text_red) else
        ContextCompat.getColor(context, com.jaltero.ncui.R.color.secondary_text)
}

/**
 * Describes a window with start and end in Unix seconds, relative to now. It says whether the
 * window starts or ends today, tomorrow or the day after, on a later MM-dd, or how overdue it is.
 * A missing or non-positive bound gives an empty string.
 */
fun formatRelativeTime(startTime: Long?, endTime: Long?, isHour: Boolean): String {
    if (startTime == null || startTime <= 0) return ""
    if (endTime == null || endTime <= 0) return ""
    val yyyymmdd = SimpleDateFormat("yyyy-MM-dd")
    val hourFormatter = SimpleDateFormat("HH:mm")
    val today = Date(System.currentTimeMillis())

    // Days are compared as yyyy-MM-dd strings in the default time zone, so only the calendar day
    // matters here, not the time of day.
    val todayDate = yyyymmdd.format(today)
    val startDate = yyyymmdd.format(Date(startTime * 1000))
    val endDate = yyyymmdd.format(Date(endTime * 1000))

    val calendar = Calendar.getInstance()
    calendar.time = today
    // Calendar.add rolls over months and years, so on 31 December tomorrow correctly becomes 1
    // January of the next year.
    calendar.add(Calendar.DAY_OF_MONTH, 1)
    val tomorrowDate = yyyymmdd.format(calendar.time)
    calendar.add(Calendar.DAY_OF_MONTH, 1)
    val afterTomorrowDate = yyyymmdd.format(calendar.time)

    calendar.time = Date(startTime * 1000)
    calendar.time = Date(endTime * 1000)

    var startTimeText = ""
    var endTimeText = ""

    // Hour mode appends an HH:mm time. Otherwise the start and end text stays empty and the labels
    // carry only the day.
    if (isHour) {
        startTimeText = hourFormatter.format(Date(startTime * 1000))
        endTimeText = hourFormatter.format(Date(endTime * 1000))
    }

    val outDateFormatter = SimpleDateFormat("MM-dd ")
    // Branch order matters: a start still ahead today wins over an end today. The end-today case
    // also fires when start equals end, even after that instant has passed.
    return when {
        (startDate == todayDate && today.before(Date(startTime * 1000))) -> {
            "今天${startTimeText}开始"
        }
        (endDate == todayDate && (today.before(Date(endTime * 1000)) || Date(startTime * 1000) == Date(endTime * 1000))) -> {
            "今天${endTimeText}结束"
        }
        (startDate == tomorrowDate) -> {
            "明天${startTimeText}开始"
        }
        (endDate == tomorrowDate && today.after(Date(startTime * 1000))) -> {
            "明天${endTimeText}结束"
        }
        (startDate == afterTomorrowDate) -> {
            "后天${startTimeText}开始"
        }
        (endDate == afterTomorrowDate && today.after(Date(startTime * 1000))) -> {
            "后天${endTimeText}结束"
        }
        // Reached only for a start beyond the day after tomorrow, or one not caught above, that is
        // still in the future.
        today.before(Date(startTime * 1000)) -> {
            "${outDateFormatter.format(Date(startTime * 1000))}${startTimeText}开始"
        }
        // The window has started and ends later than the named days, so only its end date is
        // shown.
        today.before(Date(endTime * 1000)) -> {
            "${outDateFormatter.format(Date(endTime * 1000))}${endTimeText}结束"
        }
        else -> {
            // Overdue time is split into whole 24-hour days plus the leftover hour rounded up by
            // 1. At 10 minutes late, result is 0 and hour is 1, giving 逾期1 小时 (or 逾期1天 in day
            // mode). At 30 hours late, result is 1, giving 逾期1 天.
            val overdueMillis = today.time - Date(endTime * 1000).time
            val result = (today.time - Date(endTime * 1000).time) / (1000 * 60 * 60 * 24)
            val hour = (overdueMillis % (1000 * 60 * 60 * 24)).toInt() / (1000 * 60 * 60) + 1
            if (hour <= 24 && result.toInt() == 0) {
                if (isHour) "逾期${hour} 小时" else "逾期1天"
            } else {
                "逾期${result} 天"
            }
        }
    }
}

/**
 * 计算相对日期，返回 今天、还剩x天或者逾期x天
 * 计算公式：天数差 = 日期2-日期1
 */
fun formatRelativeDate(date: String, isHour: Int): String {
    val today = Date(System.currentTimeMillis())
    // date must match the mode's pattern: yyyy-MM-dd HH:mm when isHour is 1, otherwise yyyy-MM-dd.
    // An unparsable string is logged and the function falls through to return an empty string.
    if (isHour == 1) { //计算到小时级别

        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val day = formatter.format(today).toString() //今天日期
        try {
            val deadline = formatter.parse(date)
            // Formatting now and parsing it back truncates the current time to the minute, so a
            // deadline equal to the current minute reads as 今天.
            val now = formatter.parse(day) //当前时间
            if (now.compareTo(deadline) == 0)
                return "今天"
            else if (now.compareTo(deadline) < 0) {
                // days counts whole 24-hour periods and hour the leftover whole hours. 27.5 hours
                // ahead gives 还剩1天3小时, and 40 minutes ahead gives 最后1小时.
                val days = (deadline.time - now.time) / (1000 * 60 * 60 * 24)
                val hour = ((deadline.time - now.time) % (1000 * 60 * 60 * 24)).toInt() / (1000 * 60 * 60)
                return when {
                    days > 0 -> "还剩${days}天${hour}小时"
                    hour > 0 -> "还剩${hour}小时"
                    hour == 0 -> "最后1小时"
                    else -> ""
                }
            } else if (now.compareTo(deadline) > 0) {
                // Overdue uses the same split. 90 minutes late gives 逾期1小时, and 20 minutes late
                // also gives 逾期1小时 through the zero-hour case.
                val days = (now.time - deadline.time) / (1000 * 60 * 60 * 24) //逾期多少天
                var hour = ((now.time - deadline.time) % (1000 * 60 * 60 * 24)).toInt() / (1000 * 60 * 60) //逾期多少小时
                return when {
                    days > 0 -> "逾期${days}天${hour} 小时"
                    hour > 0 -> "逾期${hour}小时"
                    hour == 0 -> "逾期1小时"
                    else -> ""
                }
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    } else { //计算到天级别
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val day = formatter.format(today).toString() //今天日期
        try {
            val deadline = formatter.parse(date)
            // Both sides are local midnights, so the difference is whole days: a deadline two days
            // ahead gives 还剩2天.
            val now = formatter.parse(day) //当前日期
            if (now.compareTo(deadline) == 0)
                return "今天"
            else if (now.compareTo(deadline) < 0) {
                val days = (deadline.time - now.time) / (1000 * 3600 * 24)
                return "还剩${days}天"
            } else if (now.compareTo(deadline) > 0) {
                val days = (now.time - deadline.time) / (1000 * 3600 * 24) //逾期多少天
                return "逾期${days}天"
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
    return ""
}

/**
 * 根据日期返回逾期颜色 , isHour 1 计算到小时级别，其他计算到天数
 */
fun formatDateColor(date: String, isHour: Int): Int {
    // Returns a colour resource id, not a resolved colour as getRelativeTimeTextColor does, so
    // callers must resolve it. It is flag_orange when the deadline equals now (to the minute, or
    // the same day in day mode), secondary_text when ahead or unparsable, and text_red when past.
    val today = Date(System.currentTimeMillis())
    if (isHour == 1) { //计算到小时级别
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val day = formatter.format(today).toString() //今天日期
        try {
            val deadline = formatter.parse(date)
            val now = formatter.parse(day) //当前时间
            if (now.compareTo(deadline) == 0) {
                return com.jaltero.newcorepro.R.color.flag_orange
            } else if (now.compareTo(deadline) < 0) {
                return com.jaltero.ncui.R.color.secondary_text
            } else if (now.compareTo(deadline) > 0) {
                return R.color.text_red
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    } else { //计算到天级别
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val day = formatter.format(today).toString() //今天日期
        try {
            val deadline = formatter.parse(date)
            val now = formatter.parse(day) //当前日期
            if (now.compareTo(deadline) == 0) {
                return com.jaltero.newcorepro.R.color.flag_orange
            } else if (now.compareTo(deadline) < 0) {
                return com.jaltero.ncui.R.color.secondary_text
            } else if (now.compareTo(deadline) > 0) {
                return R.color.text_red
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
    return com.jaltero.ncui.R.color.secondary_text
}

/**
 * 格式化商品的属性
 * @return String 连接的字符串
 *
 * 范例： 400 * 500 | 不带字 | 奶白色 | 60g
 */
fun formatAttributes(attributes: Map<String, String>?): String {
    // Keys containing an underscore are skipped. The values of the remaining keys are joined with
    // " | " in the map's iteration order.
    val result = StringBuilder()
    attributes?.keys
            ?.filterNot { it.contains("_") }
            ?.map { attributes[it] }
            ?.forEach { result.append("$it | ") }
    // Removes the trailing three-character " | ". A null map, or one with only underscore keys,
    // yields an empty string.
    if (result.isNotEmpty()) {
        result.delete(result.length - 3, result.length)
    }
    return result.toString()
}

fun formatAttributesNew(context: Context, attributes: Map<String, String>?): SpannableStringBuilder {
    val content: SpannableStringBuilder = SpannableStringBuilder()
    // Each entry is written as key:value followed by two spaces, with only the value coloured
    // primary_text1. No keys are filtered, and a null map gives an empty builder.
    attributes?.keys?.forEach {
        val value = attributes[it]
        content.append("$it:")
        // The start and end offsets are taken around the value so the span covers just it.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the text appended afterwards uncoloured.
        val start = content.length
        content.append(value)
        val end = content.length
        content.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, com.jaltero.newcorepro.R.color.primary_text1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.append("  ")
    }
    return content
}


/**
 * Same layout as the overload above, except that the value colour is a caller-supplied colour
 * resource id resolved through ContextCompat.getColor.
 */
fun formatAttributesNew(context: Context, attributes: LinkedHashMap<String, String>?, color: Int): SpannableStringBuilder {
    val content: SpannableStringBuilder = SpannableStringBuilder()
    attributes?.keys?.forEach {
        val value = attributes[it]
        content.append("$it:")
        val start = content.length
        content.append(value)
        val end = content.length
        content.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.append("  ")
    }
    return content
}

/**
 * 格式化和单位在一起的单位格式, 如 首单位 + 转换率单位
 */
fun formatNumberUnit(number: String, unit: String?, bold: Boolean = false): SpannableStringBuilder {
    val content: SpannableStringBuilder =
            if (unit == null)
                SpannableStringBuilder(number)
            else
                SpannableStringBuilder("$number$unit")
    // The unit is found by its first occurrence, and spans are set only when it starts after
    // position 0, so a null unit or an empty number leaves plain text. For "3/5" with "个", the
    // unit from index 3 is 16 px, and with bold the "3/5" is bold at 30 px.
    val index = content.indexOf(unit ?: "")
    if (index > 0) {
        content.setSpan(AbsoluteSizeSpan(16), index, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (bold) {
            content.setSpan(StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(AbsoluteSizeSpan(30), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return content
}

//格式化单位数量
fun formatNumberUnit(text: String, slip: String, bigSize: Int, smallSize: Int): SpannableStringBuilder {
    val content: SpannableStringBuilder = SpannableStringBuilder(text)
    // Splits at the first occurrence of slip: the text before it gets bigSize and slip plus the
    // rest get smallSize, both in pixels. For "12.5kg" with "kg", "12.5" is big and "kg" is small.
    // Nothing is styled when slip is missing or at position 0.
    val index = content.indexOf(slip)
    val end = content.length
    if (index > 0) {
        content.setSpan(AbsoluteSizeSpan(bigSize), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.setSpan(AbsoluteSizeSpan(smallSize), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return content
}

/**
 * 字符串格式化为特定字号
 */
fun formatNumberText(context: Context, s: String, number: BigDecimal): SpannableStringBuilder {
    val content: SpannableStringBuilder = SpannableStringBuilder(s)
    // The number must appear in s exactly as toPlainString renders it, so 2.50 does not match
    // "2.5". A match at the very start of s is also left unstyled. The size is the middle_text
    // dimension in pixels, truncated to Int.
    val index = content.indexOf(number.toPlainString())
    if (index > 0) {
        content.setSpan(AbsoluteSizeSpan(context.resources.getDimension(com.jaltero.newcorepro.R.dimen.middle_text).toInt()), index, index + number.toPlainString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return content
}


/**
 * Null and zero both give "0". Other values go through BigDecimal.valueOf, which uses the Double's
 * shortest decimal string, so 0.1 stays 0.1 before rounding.
 */
fun formatDouble(number: Double?, point: Int = SystemConfigHelper.lengthOfQuantity): String {
    return if (number == null || number == 0.0) "0" else formatDecimal(BigDecimal.valueOf(number), point)
}

fun formatDecimal(number: BigDecimal?, point: Int = SystemConfigHelper.lengthOfQuantity): String {
    // Rounds half up to point decimals, then strips trailing zeros: 2.345 at point 2 gives "2.35"
    // and 1.500 gives "1.5". toPlainString keeps 100 from printing as 1E+2 after stripping.
    return if (number == null || number.toDouble() == 0.0) "0" else
        number.setScale(point, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
}

/**
 * 获取输入字符的拼音
 * @param str : 需要获取拼音的字符
 * @return  str的全拼-大写
 */
fun getPinyin(str: String): String {
    // Each character in the 4E00–9FA5 range becomes its first listed uppercase toneless reading,
    // ASCII letters are kept in their own case, whitespace is dropped and anything else becomes #.
    // For example, "中a 1" gives "ZHONGa#".
    val format = HanyuPinyinOutputFormat()
    format.caseType = HanyuPinyinCaseType.UPPERCASE// 输出大写
    format.toneType = HanyuPinyinToneType.WITHOUT_TONE// 不带音标

    var charPinyin: String

    val strPinyin = StringBuilder()

    val chars = str.toCharArray()

    //判断是不是空字符，是就不做任何操作
    for (c in chars) {
        if (Character.isWhitespace(c))
            continue
        else {
            val s = Character.toString(c)
            if (s.matches("[\\u4E00-\\u9FA5]+".toRegex())) {
                try {
                    charPinyin = PinyinHelper.toHanyuPinyinStringArray(c, format)[0]// 这是一个转成全拼的方法，返回的是一个数组，比如 长，返回zhang,chang,所以取第一个
                    strPinyin.append(charPinyin)// 将每个字的拼音连接起来
                } catch (e: BadHanyuPinyinOutputFormatCombination) {
                    e.printStackTrace()
                    strPinyin.append("")
                }

            } else {

                val f = Character.toString(c)
                // 判断是不是字母
                if (f.matches("^[a-zA-Z]*".toRegex())) {
                    strPinyin.append(c)
                } else {
                    strPinyin.append("#")// 其他字符用#代替
                }
            }
        }
    }
    return strPinyin.toString()
}

/**
 * The result is a timestamp from month down to milliseconds, without the year, followed by a
 * random Int, so its length varies with the random part.
 */
fun simpleUUID(): String {
    val sdf = SimpleDateFormat("MMddHHmmssSSS", Locale.CHINA)
    // The random part can be negative, so the result may contain a "-".
    return sdf.format(Date(System.currentTimeMillis())) + Random().nextInt()
}


/**
 * Naive substring search starting from pos. It returns the index of the first match at or after
 * pos, or -1 if there is none, and an empty son returns pos. With "abab", "ab" and pos 1, the
 * result is 2.
 */
fun indexOfSon(mother: String, son: String, pos: Int): Int {
    var i = pos
    var j = 0
    while (i <= mother.length - 1 && j <= son.length - 1) {
        if (mother.toCharArray()[i] == son.toCharArray()[j]) {
            i++
            j++
            continue
        }
        // On a mismatch, i backs up to one past where the current attempt began and j restarts, so
        // overlapping candidates are still tried.
        i = i - j + 1
        j = 0
    }
    return if (j == son.length) {
        i - j
    } else {
        -1
    }
}

/**
 * A null d1 gives null. A null d2 acts as 1, so d1 is only rescaled. The result has scale
 * lengthOfQuantity, rounded half up, so 10/3 at scale 2 is 3.33. A zero d2 throws
 * ArithmeticException.
 */
fun bigDecimalDivide(d1: BigDecimal?, d2: BigDecimal?): BigDecimal? {
    return d1?.divide(d2 ?: BigDecimal.ONE, SystemConfigHelper.lengthOfQuantity, BigDecimal.ROUND_HALF_UP)
}

fun toMultiUnit(from: BigDecimal?, ratio1: BigDecimal?, ratio2: BigDecimal?): BigDecimal? {
    // Computes from × ratio1 ÷ ratio2, rounding only once at the division, so no precision is lost
    // in the product. A null ratio2 acts as 1, so 5 × 12 ÷ 1 gives 60 at quantity scale.
    return from?.multiply(ratio1)?.divide(ratio2 ?: BigDecimal.ONE, SystemConfigHelper.lengthOfQuantity, BigDecimal.ROUND_HALF_UP)
}

fun checkModuleVersion(activity: Activity, alias: String) {
    // Any alias not listed below is sent with version "1.0".
    var version = "1.0"
    when {
        alias == ALIAS_PROCEDURE_TASK -> version = "1.2"
        alias == ALIAS_QC_TASKS -> version = "1.2"
        alias == ALIAS_INVENTORY_TASK -> version = "1.1"
        alias == ALIAS_PROCUREMENT_QC -> version = "1.0"
        alias == ALIAS_ORDER_TASK -> version = "1.2"
        alias == ALIAS_PURCHASE_TASK -> version = "1.2"
        alias == ALIAS_DASHBOARD -> version = "1.0"
        alias == ALIAS_ORDER -> version = "1.2"
        alias == ALIAS_PURCHASE -> version = "1.2"
        alias == ALIAS_PRODUCTS -> version = "1.1"
        alias == ALIAS_PRODUCTION_TASK -> version = "1.3"
        alias == ALIAS_OUTSOURCE -> version = "1.0"
        alias == ALIAS_INVENTORY -> version = "1.1"
    }
    // The request is subscribed through RxSchedulers.io_main(). Subscription and success are
    // ignored, so only a failure has any visible effect.
    ApiManager.getApiService(activity)
            .checkModuleVersion(alias, version)
            .compose(RxSchedulers.io_main())
            .subscribe(object : ResultObserver<Any>() {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(data: Any?) {}
                // A failure shows the server's msg in a dialog. 升级 shows a progress dialog and
                // starts NCVersion.checkUpdate, while 返回 finishes the activity.
                override fun onFailed(code: Int, msg: String) {
                    // The dialog is skipped when the activity is finishing or destroyed, because
                    // an AlertDialog needs the activity's live window.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        val dialog = AlertDialog.Builder(activity)
                                .setMessage(msg)
                                .setPositiveButton("升级") { _, _ ->
                                    ProgressDialog.show(activity)
                                    NCVersion.checkUpdate(activity) { }
                                }.setNegativeButton("返回") { _, _ ->
                                    activity.finish()
                                }.create()
                        // Both flags are off, so back presses and outside taps cannot close the
                        // dialog; the user has to pick one of the two buttons.
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.setCancelable(false)
                        dialog.show()
                    }
                }
            })
}

/**
 * Extension form of formatDouble(number, point), e.g. `quantity.formatDouble(2)`.
 */
@JvmName("formatDoubleOf")
fun Double?.formatDouble(point: Int = SystemConfigHelper.lengthOfQuantity): String = formatDouble(this, point)

/**
 * Extension form of getPinyin(str): the full pinyin of this text in upper case.
 */
@JvmName("pinyinOf")
fun String.getPinyin(): String = getPinyin(this)

/**
 * Extension form of formatAttributes(attributes), e.g. `item.attributes.formatAttributes()`.
 */
@JvmName("formatAttributesOf")
fun Map<String, String>?.formatAttributes(): String = formatAttributes(this)

/**
 * Extension form of formatDecimal(number, point), e.g. `quantity.formatDecimal()`.
 */
@JvmName("formatDecimalOf")
fun BigDecimal?.formatDecimal(point: Int = SystemConfigHelper.lengthOfQuantity): String = formatDecimal(this, point)

/**
 * This number with at least minPoint and at most maxPoint decimals, rounded half up and with the
 * trailing zeros beyond minPoint dropped; null counts as 0. With (0, 2): 3.456 gives "3.46",
 * 2.50 gives "2.5", 4 gives "4"; with (1, 2): 4 gives "4.0".
 */
fun BigDecimal?.formatDecimal(minPoint: Int, maxPoint: Int): String {
    // Rounding to maxPoint and then stripping leaves the scale at most maxPoint. A whole number
    // such as 100 strips down to scale -2.
    val rounded = (this ?: BigDecimal.ZERO).setScale(maxPoint, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
    // A scale below minPoint, including a negative one, is raised by adding zeros only, so
    // setScale needs no rounding mode. toPlainString keeps the result out of exponent form.
    return (if (rounded.scale() < minPoint) rounded.setScale(minPoint) else rounded).toPlainString()
}

/**
 * formatDecimal(minPoint, maxPoint) for a Double, e.g. `scanned.formatDouble(0, 2)`.
 */
fun Double?.formatDouble(minPoint: Int, maxPoint: Int): String =
        (if (this == null) null else BigDecimal.valueOf(this)).formatDecimal(minPoint, maxPoint)

/**
 * Extension form of toMultiUnit(from, ratio1, ratio2) for a known quantity, which always
 * converts: `quantity.toMultiUnit(unit.unitToBaseRatio, unit.baseToUnitRatio)`.
 */
@JvmName("toMultiUnitOf")
fun BigDecimal.toMultiUnit(ratio1: BigDecimal?, ratio2: BigDecimal?): BigDecimal = toMultiUnit(this, ratio1, ratio2)!!

/**
 * Extension form of formatNumberUnit(number, unit, bold), e.g. `"3/5".formatNumberUnit(item.unit)`.
 */
@JvmName("formatNumberUnitOf")
fun String.formatNumberUnit(unit: String?, bold: Boolean = false): SpannableStringBuilder = formatNumberUnit(this, unit, bold)

/**
 * Extension form of formatRelativeTimeDuration(time), e.g. `report.createTime.formatRelativeTimeDuration()`.
 */
@JvmName("formatRelativeTimeDurationOf")
fun Long?.formatRelativeTimeDuration(): String = formatRelativeTimeDuration(this)
