/*
 * Shows a dialog with a calendar set to range selection, and a header giving the year and the
 * month, day and weekday of a picked date. onCreateDialog inflates the view, registers this object
 * for date and range events, and fills the header with today's date. Only onRangeSelected stores
 * times: the range's first and last day, in epoch milliseconds. Pressing OK dismisses the dialog
 * and passes those two values to the listener.
 */
package com.jaltero.modules.productiontask

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.jaltero.modules.productiontask.views.CalendarSelectorDecorator
import com.jaltero.newcorepro.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener

import java.text.SimpleDateFormat
import java.util.Calendar

class CalendarFragment : AppCompatDialogFragment(), OnDateSelectedListener, OnRangeSelectedListener {

    /**
     * The pattern gives month and day with Chinese suffixes, for example 3月5日; it is created on
     * first use in showHeaderDate.
     */
    private val simpleDateFormat: SimpleDateFormat by lazy {
        return@lazy SimpleDateFormat("M月d日")
    }

    private lateinit var contentView: View

    /**
     * This holds the first day of the last reported range in epoch milliseconds, and stays null
     * until onRangeSelected receives a non-empty list.
     */
    private var mStartTime: Long? = null

    private var mEndTime: Long? = null

    private var mPlanStartTime: String? = null
    private var mPlanEndTime: String? = null
    /**
     * This is lateinit, so pressing OK before setOnPositiveButtonClickListener has been called
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var onPositiveButtonClickListener: (Long?, Long?) -> Unit

    fun setOnPositiveButtonClickListener(listener: (Long?, Long?) -> Unit) {
        onPositiveButtonClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // showHeaderDate reads contentView, so this must be assigned before the header is filled below.
        contentView = LayoutInflater.from(context).inflate(R.layout.calendat_dialog_fragment, null)
        //单选时间
        contentView.findViewById<MaterialCalendarView>(R.id.calendarView)
            .setOnDateChangedListener(this)
       //时间段
        contentView.findViewById<MaterialCalendarView>(R.id.calendarView)
            .setOnRangeSelectedListener(this)
        //范围选择
        contentView.findViewById<MaterialCalendarView>(R.id.calendarView)
            .selectionMode = MaterialCalendarView.SELECTION_MODE_RANGE
        //显示顶部栏
        contentView.findViewById<MaterialCalendarView>(R.id.calendarView)
            .setTopbarVisible(true)
        contentView.findViewById<MaterialCalendarView>(R.id.calendarView)
            .addDecorators(CalendarSelectorDecorator(activity!!))
        contentView.findViewById<MaterialCalendarView>(R.id.calendarView)
            .setLeftArrowMask(context?.getDrawable(R.drawable.transparent_placeholder_icon))
        contentView.findViewById<MaterialCalendarView>(R.id.calendarView)
            .setRightArrowMask(context?.getDrawable(R.drawable.transparent_placeholder_icon))

        contentView.findViewById<TextView>(R.id.tvYear)
            .text = "" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK)

        val calendar = Calendar.getInstance()
        // The header shows today's date until the user selects something.
        val calendarDay = CalendarDay.from(calendar)
        showHeaderDate(calendarDay)

        val builder = AlertDialog.Builder(activity).setView(contentView)
        val dialog = builder
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    dismiss()
                    // The listener receives the stored start and end, which are both null if no
                    // range was ever reported.
                    onPositiveButtonClickListener(
                        mStartTime,
                        mEndTime
                    )
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        return dialog
    }

    private fun setDialogBack(
        cTopLeft: Float,
        cTopRight: Float,
        cBottomLeft: Float,
        cBottomRight: Float,
        a: Int, r: Int, g: Int, b: Int
    ): Drawable {
        // outerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so each corner uses the same radius on both axes. For example, arguments
        // (8, 8, 0, 0) round only the two top corners.
        val outerR = floatArrayOf(
            cTopLeft, cTopLeft, cTopRight, cTopRight,
            cBottomRight,
            cBottomRight, cBottomLeft,
            cBottomLeft
        )
        val shape =
            RoundRectShape(outerR, null, null)
        val drawable = ShapeDrawable(shape)
        val paint: Paint = drawable.paint //获得画笔
        paint.setColor(Color.argb(a, r, g, b)) //设置填充颜色
        return drawable
    }

    /**
     * A single tap only refreshes the header and leaves mStartTime and mEndTime unchanged.
     */
    override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
        showHeaderDate(date)
    }

    /**
     * The first entry becomes the start and the last entry the end. For example, picking the 3rd
     * and then the 5th yields three days, so the header shows the 5th.
     */
    override fun onRangeSelected(widget: MaterialCalendarView, dates: List<CalendarDay>) {
        if (dates.isNotEmpty()) {
            showHeaderDate(dates[dates.size - 1])
            mStartTime = dates[0].date.time
            mEndTime = dates[dates.size - 1].date.time
        }
    }

    private fun showHeaderDate(date: CalendarDay) {
        val dayOfWeek = date.calendar.get(Calendar.DAY_OF_WEEK)
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; any other value leaves the weekday
        // label empty.
        val weekStr = when (dayOfWeek) {
            Calendar.SUNDAY -> "周日"
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            else -> ""
        }
        contentView.findViewById<TextView>(R.id.tvYear).text = "" + date.calendar.get(Calendar.YEAR)
        contentView.findViewById<TextView>(R.id.tvDate).text = simpleDateFormat.format(date.date) + weekStr
    }

    fun setTime(planStartTime: String?, planEndTime: String?) {

        mPlanStartTime = planStartTime
        mPlanEndTime = planEndTime
    }
}
