/*
 * Gives every day of a MaterialCalendarView the calendar_selector drawable as its selection
 * background, because shouldDecorate accepts every day. It also keeps a set of days that
 * addFirstAndLast replaces with the two days it is given.
 */
package com.jaltero.modules.productiontask.views

import android.content.Context
import android.graphics.drawable.Drawable
import com.jaltero.newcorepro.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import java.util.HashSet

class CalendarSelectorDecorator(val context: Context) : DayViewDecorator {
    private val drawable: Drawable = context.resources.getDrawable(R.drawable.calendar_selector)

    private val list: HashSet<CalendarDay> = hashSetOf()

    override fun shouldDecorate(day: CalendarDay?): Boolean {
            return true
        }

    override fun decorate(view: DayViewFacade) {
        view.setSelectionDrawable(drawable)
    }

    fun addFirstAndLast(first: CalendarDay, last: CalendarDay) {
        // Clearing first keeps at most two days in the set. If first equals last, only one day is
        // stored.
        list.clear()
        list.add(first)
        list.add(last)
    }
}
