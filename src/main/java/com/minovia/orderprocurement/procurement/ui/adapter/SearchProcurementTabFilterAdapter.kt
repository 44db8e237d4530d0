/*
 * Drives a three-tab filter bar for procurement searches: the tabs are a multi-select status list,
 * a single-select type list and a more-filter panel with dates and field filters. Every filter
 * callback writes into one shared FilterResult, passes that same object to the subscribed
 * observer, then calls notifyDataSetChanged so the tab titles are rebuilt through getTitle.
 * Changes in one tab therefore keep the values already set by the other tabs.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.support.v4.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.minovia.orderprocurement.procurement.model.FieldFilterItem
import com.minovia.orderprocurement.view.ProcurementMoreFilter
import com.jaltero.ncui.tabfilter.SimpleMultiSelectFilter
import com.jaltero.ncui.tabfilter.SimpleSingleSelectFilter
import com.jaltero.ncui.tabfilter.TabFilterAdapter
import com.jaltero.ncui.tabfilter.TabFilterContent
import java.util.Date

class SearchProcurementTabFilterAdapter(val context: FragmentActivity) : TabFilterAdapter() {
    /**
     * Mutated in place and never replaced, so the observer gets the same instance every time.
     */
    private val mFilterResult = FilterResult()
    private var mObserver: ((result: FilterResult) -> Unit)? = null

    /**
     * Replaces any earlier observer, and returns this so it can be chained after construction.
     */
    fun subscribe(observer: (result: FilterResult) -> Unit): SearchProcurementTabFilterAdapter {
        this.mObserver = observer
        return this
    }

    private val mStatusFilter = SimpleMultiSelectFilter.Builder<String>(context)
            .setOnGetItemLabel { it }
            .data(mutableListOf("待我审核", "待采购审核", "已审核未收货", "收货中", "已收货待完成", "已完成", "已作废"))
            .subscribe { _, selectIndex ->
                if (selectIndex.isEmpty())
                    mFilterResult.status = null
                else {
                    // map the selected tab index to the order status code
                    mFilterResult.status = mutableListOf<Int>().also {
                        // The status codes follow the order of the selected indices, so selecting
                        // tabs 2 and 0 yields [6, 1].
                        for (i in selectIndex) {
                            when (i) {
                                0 -> it.add(1)
                                1 -> it.add(0)
                                2 -> it.add(6)//已审核未收货
                                3 -> it.add(7)
                                4 -> it.add(8)//已收货待完成
                                5 -> it.add(3)
                                6 -> it.add(4)
                            }
                        }
                    }
                }
                // Safe call, so filter changes made before subscribe are recorded but no one is
                // notified.
                mObserver?.invoke(mFilterResult)
                notifyDataSetChanged()
            }
            .build()

    /**
     * Index 0 clears the type filter as null, and indices 1 and 2 are stored unchanged as the type
     * value.
     */
    private val mTypeFilter = SimpleSingleSelectFilter.Builder<String>(context)
            .setOnGetItemLabel { it }
            .data(mutableListOf("全部", "一般采购单", "委外采购单"))
            .subscribe { _, i ->
                mFilterResult.type = if (i == 0) null else i
                mObserver?.invoke(mFilterResult)
                notifyDataSetChanged()
            }
            .build()

    private val mMoreFilter: ProcurementMoreFilter = ProcurementMoreFilter(context).subscribe { dateFilterIndex, startDate, endDate, filterData ->
        mFilterResult.dateFilterType = dateFilterIndex
        // Both dates are stored even when null, so the pair itself is never null after this
        // callback runs.
        mFilterResult.filterDate = Pair(startDate, endDate)
        if (filterData.isNotEmpty()) {
            // The TypeToken gives Gson the element type of the collection, and an empty selection
            // clears fields to null.
            mFilterResult.fields = Gson().toJson(filterData, object : TypeToken<Collection<FieldFilterItem>>() {}.type)
        } else
            mFilterResult.fields = null
        mObserver?.invoke(mFilterResult)
        notifyDataSetChanged()
    }

    override fun getFilterContent(position: Int): TabFilterContent {
        return when (position) {
            // Any position other than 0 or 1 falls through to the more-filter panel.
            0 -> mStatusFilter
            1 -> mTypeFilter
            else -> mMoreFilter
        }
    }

    override fun getTitle(position: Int): String {
        return when (position) {
            // Shows the default title with no selection, the label itself with one selection, or
            // the multi-select title with more.
            0 -> if (mStatusFilter.selectItems().isEmpty()) "状态"
            else if (mStatusFilter.selectItems().size == 1) mStatusFilter.selectItems()[0]
            else "状态(多选)"
            // A null from run, when nothing or the first item is selected, falls back to the
            // default type title.
            1 -> run {
                if (mTypeFilter.currentIndex > 0) mTypeFilter.currentSelect else null
            } ?: "类型"
            else -> "更多"
        }
    }

    override fun getCount(): Int {
        return 3
    }

    /**
     * A null property puts no limit on that criterion.
     */
    class FilterResult(
            var status: MutableList<Int>? = null,
            var type: Int? = null,
            var dateFilterType: Int? = null,
            var filterDate: Pair<Date?, Date?>? = null,
            var fields: String? = null
    )
}
