/*
 * A date-range filter panel. Tapping the "all" or "today" rows sets timeStatus to 0 or 1 and
 * clears the stored timestamps. Tapping either date label opens a DatePickerDialog that stores
 * epoch seconds as a string and sets timeStatus to 2. checkTime guards each pick and the confirm
 * button, so a start later than the end is refused with a toast. Confirm hands the pair and status
 * to the callbacks, setDate restores an earlier selection, and setupImageViewVisibility keeps at
 * most one check mark shown.
 */
package com.jaltero.ncui.tabfilter

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.ncui.R
import com.jaltero.ncui.base.NCButton
import com.jaltero.ncui.utils.showToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateChooseFilterNew : ConstraintLayout, TabFilterContent {

    override val isFullScreen: Boolean
        get() = false
    override val isTabSelected: Boolean
        get() = false
    override var onFilterFinished: (() -> Unit)? = null

    /**
     * Receives (startTimeLong, endTimeLong) as epoch-second strings, either of which may be empty,
     * together with timeStatus.
     */
    var onFilterResult: ((Pair<String, String>, Int) -> Unit)? = null

    // 0 = all, 1 = today, 2 = custom range
    internal var timeStatus = 0

    var startTime = ""
    var endTime = ""
    // Timestamps in seconds, empty when unset
    var startTimeLong = ""
    var endTimeLong = ""
    /**
     * Shared scratch Calendar used by both pickers and setDate to format labels, so its fields
     * must be read right after its time is set.
     */
    val calendar: Calendar = Calendar.getInstance()

    override fun getContentView() = this

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.layout_date_choose_view, this, false))
        // The layout's initial label texts are captured here so the clear button can put them
        // back.
        val startTimeDefaultText = findViewById<TextView>(R.id.startTimeTv).text
        val endTimeDefaultText = findViewById<TextView>(R.id.endTimeTv).text

        findViewById<ConstraintLayout>(R.id.today).setOnClickListener {
            timeStatus = 1
            startTimeLong = ""
            endTimeLong = ""
            setupImageViewVisibility(findViewById<ImageView>(R.id.todayIv))
        }
        findViewById<ConstraintLayout>(R.id.layoutAll).setOnClickListener {
            startTimeLong = ""
            endTimeLong = ""
            timeStatus = 0
            setupImageViewVisibility(findViewById<ImageView>(R.id.ivAll))
        }
        findViewById<TextView>(R.id.startTimeTv).setOnClickListener {
            // The picker opens on the stored start date if there is one, otherwise on the current
            // date.
            val now = Calendar.getInstance().apply { if (startTimeLong.isNotBlank()) timeInMillis = startTimeLong.toLong() * 1000 }

            DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val date = Calendar.getInstance()
                // The start is pinned to 00:00:00 local time; leftover milliseconds from
                // getInstance are dropped by the division by 1000.
                date.set(year, month, dayOfMonth, 0, 0, 0)
                val tsStart = date.timeInMillis / 1000
                val endDate = if (endTimeLong.isEmpty()) {
                    null
                } else {
                    val endDateTemp = Calendar.getInstance()
                    endDateTemp.timeInMillis = endTimeLong.toLong() * 1000
                    endDateTemp
                }

                // The pick is accepted when no end is set or start <= end. For example, a stored
                // end of 1700000000 and a picked start of 1700086400 is rejected and nothing
                // changes.
                if (endDate == null || checkTime(tsStart.toString(), (endDate.timeInMillis / 1000).toString())) {
                    if (endTimeLong == "0") endTimeLong = ""
                    startTimeLong = tsStart.toString()
                    // An existing end date label is re-rendered from the stored end timestamp.
                    endDate?.run { this@DateChooseFilterNew.findViewById<TextView>(R.id.endTimeTv).text = context.resources.getString(R.string.date_format, get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DATE)) }
                    calendar.timeInMillis = startTimeLong.toLong() * 1000
                    this@DateChooseFilterNew.findViewById<TextView>(R.id.startTimeTv).text = context.resources.getString(R.string.date_format, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE))
                    setupImageViewVisibility(null)
                    timeStatus = 2
                }
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE)).show()
        }

        findViewById<TextView>(R.id.endTimeTv).setOnClickListener {
            val now = Calendar.getInstance().apply { if (endTimeLong.isNotBlank()) timeInMillis = endTimeLong.toLong() * 1000 }

            DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val date = Calendar.getInstance()
                // The end is pinned to 23:59:59, so picking the same day for start and end covers
                // that whole day.
                date.set(year, month, dayOfMonth, 23, 59, 59)
                val tsEnd = date.timeInMillis / 1000

                // An empty startTimeLong is blank, so checkTime passes and an end-only range is
                // allowed.
                if (checkTime(startTimeLong, tsEnd.toString())) {
                    if (startTimeLong == "0") startTimeLong = ""
                    endTimeLong = tsEnd.toString()
                    calendar.timeInMillis = endTimeLong.toLong() * 1000
                    this@DateChooseFilterNew.findViewById<TextView>(R.id.endTimeTv).text = context.resources.getString(R.string.date_format, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE))
                    setupImageViewVisibility(null)
                    timeStatus = 2
                }
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE)).show()
        }

        // Resets every field and both labels and reselects the "all" row, matching the state right
        // after inflation.
        findViewById<NCButton>(R.id.clearCondition).setOnClickListener {
            startTime = ""
            endTime = ""
            startTimeLong = ""
            endTimeLong = ""
            findViewById<TextView>(R.id.startTimeTv).text = startTimeDefaultText
            findViewById<TextView>(R.id.endTimeTv).text = endTimeDefaultText
            timeStatus = 0
            setupImageViewVisibility(findViewById<ImageView>(R.id.ivAll))
        }

        findViewById<NCButton>(R.id.confirmCondition).setOnClickListener {
            // Re-validated here because setDate can load a pair that was never checked.
            if (checkTime(startTimeLong, endTimeLong).not()) {
                return@setOnClickListener
            }

            // onFilterFinished runs before onFilterResult.
            onFilterFinished?.invoke()
            onFilterResult?.invoke(startTimeLong to endTimeLong, timeStatus)
        }
    }


    /**
     * Formats stored timestamps as MM.dd. A missing start leaves the part before the dash empty,
     * and a missing end becomes a fixed text literal.
     */
    @SuppressLint("SimpleDateFormat")
    private fun formatDateText(): String {
        val sdf = SimpleDateFormat("MM.dd")
        val startDate = if (startTimeLong.isNotEmpty()) sdf.format(Date(startTimeLong.toLong() * 1000)) else ""
        val endDate = if (endTimeLong.isNotEmpty()) sdf.format(Date(endTimeLong.toLong() * 1000)) else "今天"
        return "$startDate-$endDate"
    }

    /**
     * Returns false only when both values are non-blank, both parse, and start > end; in that case
     * it also shows a toast. Blank or unparseable input falls through to true because the
     * exception is swallowed.
     */
    internal fun checkTime(startTime: String, endTime: String): Boolean {

        try {
            if (!startTime.isBlank() && !endTime.isBlank()) {
                if (startTime.toLong() > endTime.toLong()) {
                    context.showToast("开始时间不能大于结束时间")
                    return false
                }
            }
        } catch (e: Exception) {
        }

        return true
    }

    /**
     * Copies the pair as-is without validation. Statuses 0 and 1 move the check mark but leave the
     * date labels untouched, and any status other than 0 or 1 leaves the check marks as they were.
     */
    fun setDate(date: Pair<String, String>, timeStatus: Int = 0) {
        this.timeStatus = timeStatus
        startTimeLong = date.first
        endTimeLong = date.second
        
        when (timeStatus) {
            0 -> {
                setupImageViewVisibility(findViewById<ImageView>(R.id.ivAll))
            }
            1 -> {
                setupImageViewVisibility(findViewById<ImageView>(R.id.todayIv))
            }
        }

        if (timeStatus == 2) {

            var startTimeMills: Long = 0
            var endTimeMills: Long = 0
            // If the first value parses but the second throws, startTimeMills stays set while
            // endTimeMills stays 0.
            try {
                startTimeMills = date.first.toLong() * 1000
                endTimeMills = date.second.toLong() * 1000
            } catch (e: Exception) {
            }

            // Zero stands for missing or unparseable, so labels are written only when both
            // timestamps are usable.
            if (startTimeMills != 0L && endTimeMills != 0L) {
                calendar.time = Date(startTimeMills)
                findViewById<TextView>(R.id.startTimeTv).text = context.resources.getString(R.string.date_format, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE))

                calendar.time = Date(endTimeMills)
                findViewById<TextView>(R.id.endTimeTv).text = context.resources.getString(R.string.date_format, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE))
            }
        }
    }

    /**
     * Hides both check marks and then shows the one passed in. Null, as used for a custom range,
     * leaves both hidden.
     */
    internal fun setupImageViewVisibility(view: View?) {
        findViewById<ImageView>(R.id.todayIv).visibility = View.GONE
        findViewById<ImageView>(R.id.ivAll).visibility = View.GONE
        view?.visibility = View.VISIBLE
    }
}
