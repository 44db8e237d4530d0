/*
 * Runs a date-range filter made of a list of checkable preset ids, start and end date fields, and
 * clear and confirm controls, all wired to the caller's observer in init. adjustDate turns a
 * preset id into formatted start and end date strings kept in startDate and endDate, and
 * isSelected reports whether both are set. onShow saves the checked flags and both dates, and
 * onDismiss puts them back unless doConfirm is true, so closing the popup without confirming keeps
 * the earlier choice. Instances come only from Builder, because the constructor is private.
 */
package com.jaltero.ncui.tabfilter2.filterview.filters

import android.content.Context
import android.view.LayoutInflater
import com.jaltero.ncui.R
import com.jaltero.ncui.adapters.CheckableAdapter
import com.jaltero.ncui.adapters.CheckableData
import com.jaltero.ncui.tabfilter2.filterview.ChildFilter
import kotlinx.android.synthetic.main.layout_date_choose2.view.*
import java.util.Calendar
import java.util.Date

class DateChooseFilter private constructor(context: Context, mTitle: CharSequence,
                       private val mData : List<Int>?,
                       observer: (Pair<String, String>) -> Unit)
    : ChildFilter(context, mTitle) {

    /**
     * Collects the title, preset ids and observer. subscribe must be called before build, because
     * reading the unset lateinit mObserver throws UninitializedPropertyAccessException. If data is
     * never called, a null list reaches the adapter.
     */
    class Builder {
        private var mTitle: CharSequence = "NoTitle"
        private var mData: List<Int>? = null
        private lateinit var mObserver: (Pair<String, String>) -> Unit

        fun title(title: CharSequence) = apply { mTitle = title }
        fun data(data: List<Int>) = apply { mData = data }

        fun subscribe(observer: (Pair<String, String>) -> Unit) = apply {
            mObserver = observer
        }

        fun build(context: Context) = DateChooseFilter(context, mTitle, mData, mObserver)
    }

    /**
     * Preset ids that adjustDate switches on; DATE_LABEL_MAP gives the display label for each of
     * the eight ids.
     */
    companion object {
        const val LAST_WEEK = 8
        const val CURRENT_MONTH = 7
        const val CURRENT_WEEK = 6
        const val FUTURE_30DAYS = 5
        const val FUTURE_7DAYS = 4
        const val PAST_MONTH = 3
        const val PAST_WEEK = 2
        const val TODAY = 1
        /**
         * Milliseconds in 24 hours: 24 * 60 * 60 * 1000 = 86400000. The day-stepping branches use
         * it to move back or forward by whole days.
         */
        private const val ONE_DAY = 86400000L
        val DATE_LABEL_MAP = mapOf(
                TODAY to "今天",
                PAST_WEEK to "过去7天",
                PAST_MONTH to "过去一个月",
                CURRENT_WEEK to "本周",
                CURRENT_MONTH to "本月",
                FUTURE_30DAYS to "未来30天",
                FUTURE_7DAYS to "未来7天",
                LAST_WEEK to "上周"
        )

        private const val INVALID_DATE = ""
    }

    /**
     * Checked flags of the adapter items, saved in adapter order by onShow, so onDismiss can
     * restore them by index.
     */
    private val backendData = mutableListOf<Boolean>()
    private lateinit var mAdapter: CheckableAdapter<Int>
    private var backendStartDate: String? = null
    private var backendEndDate: String? = null
    /**
     * Reset to false on every onShow; onDismiss restores the saved state only while it is still
     * false.
     */
    private var doConfirm: Boolean = false
    /**
     * Shared scratch calendar. adjustDate resets it to the current time at the start of each call,
     * and afterwards it holds whatever date the last branch moved it to.
     */
    val calendar : Calendar = Calendar.getInstance()
    var startDate: String = INVALID_DATE
    var endDate: String = INVALID_DATE

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_date_choose2, null)
        // mView is assigned before the run block because the synthetic lookups (dateRv,
        // startDateTv and the others) resolve against it.
        mView = view
        mView.run {
            mAdapter = CheckableAdapter(R.layout.item_date_choose,
                        dateBindViewCallback(this@DateChooseFilter, observer))
            dateRv.apply {
                adapter = mAdapter
            }
            mAdapter.submitUnWrapperList(false, mData)

            // Each listener is built from the view, this filter and the observer, so the click
            // handlers can read and change this filter's dates.
            startDateTv.setOnClickListener(startDateClickListener(this, this@DateChooseFilter, observer))
            endDateTv.setOnClickListener(endDateClickListener(this, this@DateChooseFilter, observer))
            clearCondition.setOnClickListener(clearConditionClickListener(this, this@DateChooseFilter, observer))
            confirmCondition.setOnClickListener(confirmConditionClickListener(this, this@DateChooseFilter, observer))
        }
    }

    override fun onShow() {
        doConfirm = false
        backendData.clear()
        mAdapter.allItems.forEach {
            backendData.add(it.selected)
        }
        backendStartDate = startDate
        backendEndDate = endDate
    }

    override fun onDismiss() {
        if (!doConfirm) {
            startDate = backendStartDate ?: INVALID_DATE
            endDate = backendEndDate ?: INVALID_DATE
            val oriData = mAdapter.allItems

            // Assumes the item list has the same length and order as at onShow; a list longer than
            // backendData would index past its end.
            oriData.forEachIndexed {index, it ->
                it.selected = backendData[index]
            }
            // The restored items are copied into a new list before submitting, so the adapter is
            // handed a list object separate from allItems.
            val refreshedData = mutableListOf<CheckableData<Int>>().apply { addAll(oriData) }
            mAdapter.submitList(refreshedData)
        }
    }

    /**
     * Sets startDate and endDate for a preset id, using R.string.date_format with year, 1-based
     * month and day. An id with no branch leaves both dates unchanged.
     */
    fun adjustDate(index: Int) {
        val res = mView.context.resources
        calendar.time = Date(System.currentTimeMillis())
        when (index) {
            // Both dates are today, so the range covers a single day.
            TODAY -> {
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)

                startDate = res.getString(R.string.date_format, year, month+1, day)
                endDate = startDate
            }
            // The range runs from the first of the month to today, e.g. on 15 March it is 1 March
            // to 15 March.
            CURRENT_MONTH -> {
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)

                startDate = res.getString(R.string.date_format, year, month+1, 1)
                endDate = res.getString(R.string.date_format, year, month+1, day)
            }
            FUTURE_30DAYS -> {
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                // Clears hour, minute and second before stepping by whole days. Starting on 1
                // January, adding 29 days gives 30 January, which is 30 days counting both ends.
                calendar.set(year, month, day, 0, 0, 0)
                calendar.timeInMillis = calendar.timeInMillis
                startDate = res.getString(R.string.date_format,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)+1,
                        calendar.get(Calendar.DAY_OF_MONTH))
                calendar.timeInMillis = calendar.timeInMillis + 29 * ONE_DAY
                endDate = res.getString(R.string.date_format,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)+1,
                        calendar.get(Calendar.DAY_OF_MONTH))
            }
            FUTURE_7DAYS -> {
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                calendar.set(year, month, day, 0, 0, 0)
                calendar.timeInMillis = calendar.timeInMillis
                startDate = res.getString(R.string.date_format,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)+1,
                        calendar.get(Calendar.DAY_OF_MONTH))
                // Six days forward gives a 7-day range counting today, e.g. 1 January to 7
                // January.
                calendar.timeInMillis = calendar.timeInMillis + 6 * ONE_DAY
                endDate = res.getString(R.string.date_format,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)+1,
                        calendar.get(Calendar.DAY_OF_MONTH))
            }
            CURRENT_WEEK -> {
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                // DAY_OF_WEEK is 1 for Sunday, so the week is taken to start on Sunday.
                val weekday = calendar.get(Calendar.DAY_OF_WEEK)

                calendar.set(year, month, day, 0, 0, 0)
                endDate = res.getString(R.string.date_format,year, month+1, day)

                // 不管是哪一天，都是同一个时间段
                val offset = (weekday-1) * ONE_DAY
                calendar.time = Date(calendar.timeInMillis - offset)
                startDate = res.getString(R.string.date_format,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)+1,
                        calendar.get(Calendar.DAY_OF_MONTH))
            }
            PAST_WEEK, PAST_MONTH -> {
                endDate = res.getString(R.string.date_format,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)+1,
                        calendar.get(Calendar.DAY_OF_MONTH))
                // 6 days back covers 7 days including today; the month case goes back one calendar month.
                if (index == PAST_WEEK) calendar.add(Calendar.DAY_OF_MONTH, -6) else calendar.add(Calendar.MONTH, -1)
                // Calendar.add clamps the day of month, so a month back from 31 March lands on the
                // last day of February.
                startDate = res.getString(R.string.date_format,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)+1,
                        calendar.get(Calendar.DAY_OF_MONTH))
            }
            LAST_WEEK -> {
                calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH)
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                val weekday = calendar.get(Calendar.DAY_OF_WEEK)

                calendar.set(year, month, day, 0, 0, 0)
                // Going back weekday days reaches the previous Saturday, e.g. 4 days from a
                // Wednesday. That Saturday is the end, and 6 days before it is the Sunday that
                // starts the range.
                val offset = weekday * ONE_DAY
                calendar.time = Date(calendar.timeInMillis - offset)
                endDate = res.getString(R.string.date_format,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)+1,
                        calendar.get(Calendar.DAY_OF_MONTH))
                calendar.time = Date(calendar.timeInMillis - 6 * ONE_DAY)
                startDate = res.getString(R.string.date_format,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH)+1,
                        calendar.get(Calendar.DAY_OF_MONTH))
            }
        }
    }

    /**
     * Clears both date strings and their text views, then replaces the adapter's preset ids with
     * newData.
     */
    fun refreshData(newData: List<Int>) {
        startDate = ""
        endDate = ""
        mView.startDateTv.text = null
        mView.endDateTv.text = null

        mAdapter.submitUnWrapperList(false, newData)
    }

    /**
     * True only when both dates differ from INVALID_DATE, whether they were set by a preset or by
     * the date fields.
     */
    override fun isSelected(): Boolean {
        return startDate != INVALID_DATE && endDate != INVALID_DATE
    }

}
