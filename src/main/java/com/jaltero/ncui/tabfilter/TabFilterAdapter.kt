package com.jaltero.ncui.tabfilter

import android.database.DataSetObservable
import android.database.DataSetObserver

/**
 * Supplies the tabs of a filter bar: how many there are, each tab's title and the panel it opens.
 * notifyDataSetChanged tells the bar to read the titles again, e.g. after a choice in a panel.
 */
abstract class TabFilterAdapter {

    private val mObservable = DataSetObservable()

    abstract fun getCount(): Int

    abstract fun getTitle(position: Int): String

    abstract fun getFilterContent(position: Int): TabFilterContent

    fun registerDataSetObserver(observer: DataSetObserver) {
        mObservable.registerObserver(observer)
    }

    fun unregisterDataSetObserver(observer: DataSetObserver) {
        mObservable.unregisterObserver(observer)
    }

    fun notifyDataSetChanged() {
        mObservable.notifyChanged()
    }
}
