/*
 * Shows a dropdown popup for choosing a dashboard time range: a today, week or month option, or a
 * custom start and end date picked from date dialogs. The outer class owns the PopupWindow and the
 * shared range fields, while the inner StateFilterView inflates the layout and wires every click
 * handler in its init block. Which option is chosen lives only in the views' isSelected flags, and
 * the confirm button reads those flags back. The confirm button then fills the date strings,
 * checks a custom range, and calls onStateSelectListener before dismissing. The reset button
 * restores the initial field values and selects the second row.
 */
package com.jaltero.modules.dashboard.view

import android.app.DatePickerDialog
import android.app.FragmentManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.widget.PopupWindowCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.util.compareDate
import com.jaltero.util.getCurDateStr
import com.jaltero.util.getFirstAndLastOfMonth
import com.jaltero.util.getMondayOrSunday

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * state picks which row starts selected (0 to 3; any other value leaves all rows unselected), and
 * sTime/eTime are shown and kept only when state is 3.
 */
class TimeFilterView(val context: Context, val fragmentManager: FragmentManager, val state: Int, val sTime: String, val eTime: String) {

    private val popupWindow : PopupWindow = PopupWindow(context)
    /**
     * Called only from the confirm button with the row index (0 to 3, or -1 when no row is
     * selected), the display label, and the start and end strings in yyyy-MM-dd form.
     */
    var onStateSelectListener : ((Int,String ,String,String) -> Unit)? = null

    /**
     * Seconds since the epoch at local midnight of the chosen start day; 0 means no start date has
     * been picked yet, which the start dialog treats as "open on today".
     */
    private var startTime : Long? = 0
    /**
     * Defaults to the current time in seconds, so the end dialog opens on today until a date is
     * picked; reset restores this same value.
     */
    private var endTime : Long? = System.currentTimeMillis() / 1000

    /**
     * An empty string means the date was not chosen; the confirm button's custom-range checks
     * depend on this.
     */
    private var startTimeStr = ""
    private var endTimeStr = ""
    /**
     * Uses the same pattern that the confirm button passes to compareDate, so strings written here
     * compare correctly.
     */
    private val dateFormator = SimpleDateFormat("yyyy-MM-dd")

    init {
        popupWindow.contentView = StateFilterView(context)
        // A transparent background, together with isOutsideTouchable, lets a touch outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun setOnDismissListener(l : PopupWindow.OnDismissListener){
        popupWindow.setOnDismissListener(l)
    }

    fun show(anchor: View){
        popupWindow.showAsDropDown(anchor)
    }

    /**
     * Goes through PopupWindowCompat so that the gravity argument also works on platform versions
     * whose PopupWindow lacks this overload.
     */
    fun show(anchor: View, xoff: Int, yoff : Int, gravity : Int){
        PopupWindowCompat.showAsDropDown(popupWindow,anchor,xoff,yoff,gravity)
    }

    /**
     * All state lives in the row views' isSelected flags and in the outer fields; this init block
     * must run before any handler fires, since every handler looks views up from the inflated
     * layout.
     */
    inner class StateFilterView(context: Context) : FrameLayout(context){
        init {
            LayoutInflater.from(context).inflate(R.layout.statistic_time_filter_view,this)

            // Maps state to row: 0 selects state1, 1 selects state2, 2 selects state3, and 3
            // selects the custom row state4.
            when (state){
                0 -> {
                    findViewById<RelativeLayout>(R.id.state1).isSelected = true
                    findViewById<ImageView>(R.id.sign1).visibility = View.VISIBLE
                }

                1 -> {
                    findViewById<RelativeLayout>(R.id.state2).isSelected = true
                    findViewById<ImageView>(R.id.sign2).visibility = View.VISIBLE
                }

                2 -> {
                    findViewById<RelativeLayout>(R.id.state3).isSelected = true
                    findViewById<ImageView>(R.id.sign3).visibility = View.VISIBLE
                }

                3 -> {
                    findViewById<LinearLayout>(R.id.state4).isSelected = true
                    findViewById<ImageView>(R.id.sign4).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.btStartTime).text = sTime
                    findViewById<TextView>(R.id.btEndTime).text = eTime
                    // Only the strings are restored here; startTime and endTime keep their
                    // defaults, so both dialogs still open on the current date.
                    startTimeStr = sTime
                    endTimeStr = eTime
                }

            }

            // Rows 1 to 3 are not throttled; each handler clears the other three rows, so at most
            // one row is selected after any click.
            RxView.clicks(findViewById<RelativeLayout>(R.id.state1)).subscribe {
                findViewById<RelativeLayout>(R.id.state1).isSelected = true
                findViewById<ImageView>(R.id.sign1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.state2).isSelected = false
                findViewById<ImageView>(R.id.sign2).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.state3).isSelected = false
                findViewById<ImageView>(R.id.sign3).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.state4).isSelected = false
                findViewById<ImageView>(R.id.sign4).visibility = View.INVISIBLE

            }

            RxView.clicks(findViewById<RelativeLayout>(R.id.state2)).subscribe {
                findViewById<RelativeLayout>(R.id.state1).isSelected = false
                findViewById<ImageView>(R.id.sign1).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.state2).isSelected = true
                findViewById<ImageView>(R.id.sign2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.state3).isSelected = false
                findViewById<ImageView>(R.id.sign3).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.state4).isSelected = false
                findViewById<ImageView>(R.id.sign4).visibility = View.INVISIBLE

            }

            RxView.clicks(findViewById<RelativeLayout>(R.id.state3)).subscribe {
                findViewById<RelativeLayout>(R.id.state1).isSelected = false
                findViewById<ImageView>(R.id.sign1).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.state2).isSelected = false
                findViewById<ImageView>(R.id.sign2).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.state3).isSelected = true
                findViewById<ImageView>(R.id.sign3).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.state4).isSelected = false
                findViewById<ImageView>(R.id.sign4).visibility = View.INVISIBLE

            }

            // Repeat taps within one second are ignored; reset clears the custom labels and dates
            // and returns the range fields to their initial values.
            RxView.clicks(findViewById<Button>(R.id.procurement_state_reset_btn)).throttleFirst(1,TimeUnit.SECONDS).subscribe {
                findViewById<RelativeLayout>(R.id.state1).isSelected = false
                findViewById<ImageView>(R.id.sign1).visibility = View.INVISIBLE
                // Reset selects the second row, not the first.
                findViewById<RelativeLayout>(R.id.state2).isSelected = true
                findViewById<ImageView>(R.id.sign2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.state3).isSelected = false
                findViewById<ImageView>(R.id.sign3).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.state4).isSelected = false
                findViewById<ImageView>(R.id.sign4).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.btStartTime).text = "开始时间"
                findViewById<TextView>(R.id.btEndTime).text = "结束时间"

                startTime = 0
                endTime = System.currentTimeMillis() / 1000
                startTimeStr = ""
                endTimeStr = ""

            }

            // The popup is dismissed after confirming even when no listener is set.
            RxView.clicks(findViewById<Button>(R.id.procurement_state_ok_btn)).throttleFirst(1,TimeUnit.SECONDS).subscribe {

                onStateSelectListener?.let {selectListener ->
                    var state = "时间"
                    var pos = -1

                    // The checks are separate ifs rather than else-ifs, so if several rows were
                    // selected the last matching one would set the label, dates and pos.
                    if (findViewById<RelativeLayout>(R.id.state1).isSelected){
                        state = "今天"
                        startTimeStr = getCurDateStr().orEmpty()
                        endTimeStr = getCurDateStr().orEmpty()
                        pos = 0
                    }
                    if (findViewById<RelativeLayout>(R.id.state2).isSelected){
                        state = "本周"
                        startTimeStr = getMondayOrSunday(1).orEmpty()
                        endTimeStr = getMondayOrSunday(2).orEmpty()
                        pos = 1
                    }
                    if (findViewById<RelativeLayout>(R.id.state3).isSelected){
                        state = "本月"
                        val timeList = arrayListOf<String>()
                        // The helper fills the list; if it does not hold exactly two entries, the
                        // start and end strings keep whatever values they had before.
                        getFirstAndLastOfMonth(timeList)
                        if (timeList.size == 2){
                            startTimeStr = timeList[0]
                            endTimeStr = timeList[1]
                        }
                        pos = 2
                    }
                    if (findViewById<LinearLayout>(R.id.state4).isSelected){
                        pos = 3
                        // The checks run in order: missing start, missing end, then start after
                        // end; each one shows a toast.
                        if (TextUtils.isEmpty(startTimeStr)){
                            ToastUtil.show(context, "请选择开始时间")
                            // Returning from the lambda skips popupWindow.dismiss(), so the popup
                            // stays open for the user to correct the range.
                            return@subscribe
                        }else if (TextUtils.isEmpty(endTimeStr)){
                            ToastUtil.show(context, "请选择结束时间")
                            return@subscribe
                        }else if (compareDate(startTimeStr, endTimeStr,"yyyy-MM-dd") > 0){
                            ToastUtil.show(context, "开始时间不能大于结束时间")
                            return@subscribe
                        }else{
                            // The custom label is both dates joined by a slash, in yyyy-MM-dd
                            // form.
                            state = "$startTimeStr/$endTimeStr"
                        }
                    }

                    selectListener(pos,state,startTimeStr,endTimeStr)
                }
                popupWindow.dismiss()

            }

            // Tapping the start label switches the selection to the custom row before the dialog
            // opens.
            RxView.clicks(findViewById<TextView>(R.id.btStartTime)).throttleFirst(1,TimeUnit.SECONDS).subscribe {
                findViewById<RelativeLayout>(R.id.state1).isSelected = false
                findViewById<ImageView>(R.id.sign1).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.state2).isSelected = false
                findViewById<ImageView>(R.id.sign2).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.state3).isSelected = false
                findViewById<ImageView>(R.id.sign3).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.state4).isSelected = true
                findViewById<ImageView>(R.id.sign4).visibility = View.VISIBLE

                context?.let { _ ->
                    val cal = Calendar.getInstance()

                    // The dialog reopens on the last picked start day; while startTime is 0, it
                    // opens on today.
                    startTime?.let {
                        if (it > 0){
                            cal.time = Date(startTime!! * 1000)
                        }
                    }

                    val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        val c = Calendar.getInstance()
                        // Month values are zero-based in both DatePickerDialog and Calendar; the
                        // time is set to midnight, and the later /1000 drops the leftover
                        // milliseconds from getInstance.
                        c.set(year, monthOfYear, dayOfMonth,0,0,0)
                        startTime = c.timeInMillis / 1000
                        startTimeStr = dateFormator.format(c.time)
                        findViewById<TextView>(R.id.btStartTime).text = startTimeStr
                    }

                    val year = cal.get(Calendar.YEAR)
                    val month = cal.get(Calendar.MONTH)
                    val day = cal.get(Calendar.DAY_OF_MONTH)

                    // The chosen date is written only in dateSetListener; cancelling the dialog
                    // leaves the fields unchanged, though the custom row stays selected.
                    val dialog = DatePickerDialog(context, dateSetListener, year, month, day)
                    dialog.show()
                }
            }

            RxView.clicks(findViewById<TextView>(R.id.btEndTime)).throttleFirst(1,TimeUnit.SECONDS).subscribe {
                findViewById<RelativeLayout>(R.id.state1).isSelected = false
                findViewById<ImageView>(R.id.sign1).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.state2).isSelected = false
                findViewById<ImageView>(R.id.sign2).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.state3).isSelected = false
                findViewById<ImageView>(R.id.sign3).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.state4).isSelected = true
                findViewById<ImageView>(R.id.sign4).visibility = View.VISIBLE

                fragmentManager?.let {
                    val cal = Calendar.getInstance()
                    // endTime is never null in the shown code, so this dialog opens on the last
                    // picked end day or, before any pick, on today.
                    endTime?.let {
                        cal.time = Date(endTime!! * 1000)
                    }

                    val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        val c = Calendar.getInstance()
                        c.set(year, monthOfYear, dayOfMonth,0,0,0)
                        endTime = c.timeInMillis / 1000
                        endTimeStr = dateFormator.format(c.time)
                        findViewById<TextView>(R.id.btEndTime).text = endTimeStr
                    }

                    val year = cal.get(Calendar.YEAR)
                    val month = cal.get(Calendar.MONTH)
                    val day = cal.get(Calendar.DAY_OF_MONTH)

                    val dialog = DatePickerDialog(context, dateSetListener, year, month, day)
                    dialog.show()
                }
            }

            // A tap on the holder view closes the popup without calling the listener.
            RxView.clicks(findViewById<View>(R.id.holder)).throttleFirst(1,TimeUnit.SECONDS).subscribe {
                popupWindow.dismiss()
            }
        }
    }
}
