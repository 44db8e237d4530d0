package com.jaltero.ncui.tabfilter2.filterview.filters

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView
import com.jaltero.ncui.R
import com.jaltero.ncui.adapters.CheckableAdapter
import com.jaltero.ncui.adapters.CheckableData
import com.jaltero.ncui.adapters.SimpleAdapter
import com.jaltero.ncui.utils.showToast
import kotlinx.android.synthetic.main.layout_date_choose2.view.*
import java.util.Calendar

// The views and listeners of DateChooseFilter's panel (layout_date_choose2). A range picked here
// is only kept in the filter; the confirm button hands it to the observer.

/**
 * Draws a quick range (TODAY, PAST_WEEK, ...) with its label. A tap picks that range alone: the
 * other ranges are unchecked and both dates are set from it.
 */
internal fun dateBindViewCallback(filter: DateChooseFilter, observer: (Pair<String, String>) -> Unit) =
        SimpleAdapter.BindViewCallback<CheckableData<Int>> { view, item ->
            (view as TextView).text = DateChooseFilter.DATE_LABEL_MAP[item.backend] ?: ""
            view.isSelected = item.selected
            view.setOnClickListener {
                val adapter = dateAdapter(filter)
                adapter?.allItems?.forEach { it.selected = false }
                item.selected = true
                filter.adjustDate(item.backend)
                showDates(filter)
                adapter?.notifyDataSetChanged()
            }
        }

/** Picks the start date; a start after the chosen end is refused with a toast. */
internal fun startDateClickListener(view: View, filter: DateChooseFilter, observer: (Pair<String, String>) -> Unit) =
        View.OnClickListener {
            pickDate(view, filter.startDate) { date ->
                if (isInOrder(view, date, filter.endDate)) {
                    filter.startDate = date
                    customRangePicked(filter)
                }
            }
        }

/** Picks the end date; an end before the chosen start is refused with a toast. */
internal fun endDateClickListener(view: View, filter: DateChooseFilter, observer: (Pair<String, String>) -> Unit) =
        View.OnClickListener {
            pickDate(view, filter.endDate) { date ->
                if (isInOrder(view, filter.startDate, date)) {
                    filter.endDate = date
                    customRangePicked(filter)
                }
            }
        }

/** Clears the range and the quick choice; the panel stays open. */
internal fun clearConditionClickListener(view: View, filter: DateChooseFilter, observer: (Pair<String, String>) -> Unit) =
        View.OnClickListener {
            filter.startDate = ""
            filter.endDate = ""
            val adapter = dateAdapter(filter)
            adapter?.allItems?.forEach { it.selected = false }
            adapter?.notifyDataSetChanged()
            showDates(filter)
        }

/**
 * Hands the range (start to end, "" for an end not chosen) to the observer and closes the panel.
 */
internal fun confirmConditionClickListener(view: View, filter: DateChooseFilter, observer: (Pair<String, String>) -> Unit) =
        View.OnClickListener {
            observer(filter.startDate to filter.endDate)
            // onDismiss puts back what onShow saved unless the filter confirmed; saving again here
            // makes the confirmed range the one that is kept.
            filter.onShow()
            filter.dismiss()
        }

@Suppress("UNCHECKED_CAST")
private fun dateAdapter(filter: DateChooseFilter) = filter.mView.dateRv.adapter as? CheckableAdapter<Int>

private fun showDates(filter: DateChooseFilter) {
    filter.mView.startDateTv.text = filter.startDate
    filter.mView.endDateTv.text = filter.endDate
}

/** A date typed by hand is no quick range any more. */
private fun customRangePicked(filter: DateChooseFilter) {
    val adapter = dateAdapter(filter)
    adapter?.allItems?.forEach { it.selected = false }
    adapter?.notifyDataSetChanged()
    showDates(filter)
}

/**
 * Opens a date picker on current (a date_format text) or on today, and gives the picked day as
 * date_format text.
 */
private fun pickDate(view: View, current: String, onPicked: (String) -> Unit) {
    val calendar = parseDate(current) ?: Calendar.getInstance()
    DatePickerDialog(view.context, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        // DatePicker months are zero-based like Calendar's.
        onPicked(view.context.resources.getString(R.string.date_format, year, month + 1, dayOfMonth))
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
}

/** False, with a toast, only when both dates are set and start is after end. */
private fun isInOrder(view: View, start: String, end: String): Boolean {
    val startDay = parseDate(start) ?: return true
    val endDay = parseDate(end) ?: return true
    if (startDay.after(endDay)) {
        view.context.showToast("开始时间不能大于结束时间")
        return false
    }
    return true
}

/** Reads the year, month and day numbers of a date_format text, in that order; null if absent. */
private fun parseDate(text: String): Calendar? {
    val numbers = Regex("\\d+").findAll(text).map { it.value.toInt() }.toList()
    if (numbers.size < 3) return null
    return Calendar.getInstance().apply {
        clear()
        set(numbers[0], numbers[1] - 1, numbers[2])
    }
}
