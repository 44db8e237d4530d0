package com.jaltero.ncui.tabfilter

import android.content.Context
import android.widget.FrameLayout

/**
 * A date-range filter panel: the DateChooseFilterNew panel, reporting only the chosen
 * (start, end) dates.
 */
class DateChooseFilter(context: Context) : FrameLayout(context), TabFilterContent {
    private val mPanel = DateChooseFilterNew(context)

    init {
        addView(mPanel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override val isFullScreen: Boolean
        get() = mPanel.isFullScreen

    override val isTabSelected: Boolean
        get() = mPanel.startTime.isNotEmpty() || mPanel.endTime.isNotEmpty()

    override var onFilterFinished: (() -> Unit)?
        get() = mPanel.onFilterFinished
        set(value) {
            mPanel.onFilterFinished = value
        }

    /** observer gets the (start, end) dates each time a range is chosen. */
    fun setOnFilterResult(observer: (Pair<String, String>) -> Unit) {
        mPanel.onFilterResult = { dates, _ -> observer(dates) }
    }

    /** Shows the given (start, end) dates as chosen (none: 全部). */
    fun setDate(date: Pair<String, String>) {
        mPanel.setDate(date, if (date.first.isEmpty() && date.second.isEmpty()) 0 else 2)
    }

    override fun getContentView() = this
}
