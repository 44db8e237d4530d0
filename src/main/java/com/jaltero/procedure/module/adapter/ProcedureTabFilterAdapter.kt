/*
 * Builds the tab-filter bar for a procedure list: a production picker, a process-status tab, an
 * assignment-status tab that exists only when assignment is allowed, and a date tab. Each tab's
 * selection callback writes its value into the one shared filterResult, calls notifyDataSetChanged
 * so the titles redraw, and passes that same object to the observer set by subscribe. update()
 * restores saved selections without calling the observer. setProcedureId must run before
 * mProductionList is assigned for the matching entry to be preselected.
 */
package com.jaltero.procedure.module.adapter

import android.content.Context
import com.jaltero.ncui.tabfilter.DateChooseFilterNew
import com.jaltero.ncui.tabfilter.SimpleSingleSelectFilter
import com.jaltero.ncui.tabfilter.TabFilterAdapter
import com.jaltero.ncui.tabfilter.TabFilterContent
import com.jaltero.procedure.formatTime
import com.jaltero.modules.procedure.entities.ProcedureEntity

class ProcedureTabFilterAdapter(val context: Context) : TabFilterAdapter() {

    /**
     * Mutable holder of the current criteria, where null means that criterion is not filtered.
     */
    class ProcedureFilterResult(
        processStatus: Int? = null,
        assignStatus: Int? = null,
        datePair: Pair<String, String>? = null,
        dateStatus: Int? = null,
        production: ProcedureEntity? = null
    ) {
        var production: ProcedureEntity? = production
        var processStatus: Int? = processStatus
        var assignStatus: Int? = assignStatus
        var datePair: Pair<String, String>? = datePair
        var dateStatus: Int? = dateStatus
    }

    /**
     * Always the same instance, mutated in place, so the observer gets the same reference on every
     * call and sees later changes through it.
     */
    var filterResult = ProcedureFilterResult()

    /**
     * Read only inside the mProductionList setter to choose the preselected entry.
     */
    private var mProcureId: Long = 0

    private var mDateStatus: Int = 0

    private var mDatePair: Pair<String, String>? = null

    /**
     * Decides whether the assignment-status tab exists, which shifts the date tab between
     * positions 3 and 2 in getCount, getFilterContent and getTitle.
     */
    private var mCanAssign = true

    /**
     * Created lazily on first use, and it stores whichever entity is picked, including the one at
     * index 0. An entity with a null name shows as an empty label.
     */
    private val mProductionListFilter: SimpleSingleSelectFilter<ProcedureEntity> by lazy {
        SimpleSingleSelectFilter<ProcedureEntity>(context, { it.name ?: "" }) { entity, _ ->
            filterResult.production = entity
            notifyDataSetChanged()
            mObserver?.invoke(filterResult)
        }
    }

    private val mProcessStatusFilter: SimpleSingleSelectFilter<String> by lazy {
        // List index 0 clears the criterion to null, while 1 and 2 are stored as is. These are the
        // same codes update() takes as its status argument.
        SimpleSingleSelectFilter<String>(context, { it }) { _, i ->
            when (i) {
                0 -> {
                    filterResult.processStatus = null
                }
                1 -> {
                    filterResult.processStatus = 1
                }
                2 -> {
                    filterResult.processStatus = 2
                }
            }
            notifyDataSetChanged()
            mObserver?.invoke(filterResult)
        }
    }

    private val mAssignStatusFilter: SimpleSingleSelectFilter<String> by lazy {
        SimpleSingleSelectFilter<String>(context, { it }) { _, i ->
            when (i) {
                0 -> {
                    filterResult.assignStatus = null
                }
                1 -> {
                    filterResult.assignStatus = 1
                }
                2 -> {
                    filterResult.assignStatus = 2
                }
            }
            notifyDataSetChanged()
            mObserver?.invoke(filterResult)
        }
    }

    /**
     * Built eagerly rather than lazily, and its callback also copies the pair into mDatePair,
     * which formatDateText reads.
     */
    private val mDateFilter = DateChooseFilterNew(context).apply {
        onFilterResult = { datePair, dateStatus ->
            filterResult.datePair = datePair
            filterResult.dateStatus = dateStatus
            mDatePair = datePair
            notifyDataSetChanged()
            mObserver?.invoke(filterResult)
        }
    }

    /**
     * Restores the status and assignment tabs to the given indexes and copies them into
     * filterResult, turning 0 into null. For example, status 2 with shareStatus 0 gives
     * processStatus 2 and assignStatus null. Only the titles redraw, and the observer is not
     * called.
     */
    fun update(
        canAssign: Boolean,
        datePair: Pair<String, String>?,
        dateStatus: Int,
        procedureId: Long,
        status: Int,
        shareStatus: Int
    ) {
        mCanAssign = canAssign
        mAssignStatusFilter.setData(
            data = mutableListOf(
                "全部",
                "未分工",
                "已分工"
            ), index = shareStatus
        )
        mProcessStatusFilter.setData(
            data = mutableListOf(
                "全部",
                "可报工",
                "不可报工"
            ), index = status
        )
        mDatePair = datePair
        mDateStatus = dateStatus
        filterResult.processStatus = if (status == 0) null else status
        filterResult.assignStatus = if (shareStatus == 0) null else shareStatus
        filterResult.datePair = datePair
        filterResult.dateStatus = dateStatus
        // When datePair is null, the date filter gets two empty strings but mDatePair stays null,
        // so formatDateText returns its default label instead of parsing them.
        mDateFilter.setDate(datePair ?: Pair("", ""), dateStatus)
        notifyDataSetChanged()
    }

    /**
     * Preselects the entity whose id equals procedureId. Because forEach does not stop, the last
     * match wins, and the method does nothing while the list is null.
     */
    private fun initProduction(procedureId: Long) {
        if (mProductionList == null) return
        var initIndex = 0
        mProductionList?.forEach {
            if (it.id == procedureId) {
                initIndex = mProductionList?.indexOf(it) ?: 0
            }
        }
        mProductionListFilter.setData(mProductionList ?: arrayListOf(), initIndex)
    }


    /**
     * Only one observer is held, so a later call replaces the earlier one. It returns this so
     * calls can be chained.
     */
    fun subscribe(observer: ((ProcedureFilterResult) -> Unit)): ProcedureTabFilterAdapter {
        mObserver = observer
        return this
    }

    private var mObserver: ((ProcedureFilterResult) -> Unit)? = null

    /**
     * On assignment, the first entity with a non-null id equal to mProcureId is preselected, and
     * index 0 is used when nothing matches. Assigning null stores null and leaves the picker's old
     * data as it was.
     */
    var mProductionList: ArrayList<ProcedureEntity>? = null
        set(value) {
            field = value
            if (value == null) return
            var index = 0
            for (it in value) {
                if (it.id != null && it.id == mProcureId) {
                    index = value.indexOf(it)
                    break
                }
            }
            mProductionListFilter.setData(value, index)
        }

    /**
     * There are four tabs when assignment is allowed and three without it.
     */
    override fun getCount(): Int {
        return if (mCanAssign) 4 else 3
    }

    /**
     * The tab order is production, process status, assignment (only when allowed), then date.
     * Without assignment, every position from 2 up returns the date filter.
     */
    override fun getFilterContent(position: Int): TabFilterContent {
        if (position == 0) {
            return mProductionListFilter
        }
        if (position == 1) {
            return mProcessStatusFilter
        }
        if (mCanAssign) {
            if (position == 2) {
                return mAssignStatusFilter
            }
            if (position == 3) {
                return mDateFilter
            }
        } else {
            return mDateFilter
        }
        return mDateFilter
    }

    override fun getTitle(position: Int): String {
        if (position == 0) {
            // Index 0 is the no-filter entry, so the tab shows its fixed name instead of that
            // entry's text.
            return if (mProductionListFilter.currentIndex == 0) "工序筛选"
            else (mProductionListFilter.currentSelect?.name
                ?: "工序筛选")
        }
        if (position == 1) {
            return if (mProcessStatusFilter.currentIndex == 0) "报工状态"
            else (mProcessStatusFilter.currentSelect
                ?: "报工状态")
        }
        if (mCanAssign) {
            if (position == 2) {
                return if (mAssignStatusFilter.currentIndex == 0) "分工状态"
                else (mAssignStatusFilter.currentSelect
                    ?: "分工状态")
            }
            if (position == 3) {
                // Titles come from dateStatus: 0 and 1 map to fixed labels, and any other value,
                // null included, shows the formatted range.
                return when (filterResult.dateStatus) {
                    0 -> {
                        "日期"
                    }
                    1 -> {
                        "今天"
                    }
                    else -> {
                        formatDateText()
                    }
                }
            }
        } else {
            if (position == 2) {
                return when (filterResult.dateStatus) {
                    0 -> {
                        "日期"
                    }
                    1 -> {
                        "今天"
                    }
                    else -> {
                        formatDateText()
                    }
                }
            }
        }
        return ""
    }

    /**
     * Both pair values are epoch seconds held as digit strings, multiplied by 1000 to get
     * milliseconds and formatted as "MM.dd". An empty end gives the fixed end label, so ("<secs>",
     * "") becomes "<MM.dd>-<end label>". toLong throws on text that is not a number.
     */
    private fun formatDateText(): String {
        var start = "日期"
        mDatePair?.let {
            start = (formatTime(it.first.toLong() * 1000, "MM.dd")
                ?: "")
            var end = "今天"
            if (!it.second.isEmpty()) {
                end = (formatTime(it.second.toLong() * 1000, "MM.dd")
                    ?: "")
            }
            start += "-$end"
        }
        return start
    }

    /**
     * This only stores the id. It takes effect the next time mProductionList is assigned.
     */
    fun setProcedureId(mLastProcedureId: Long) {
        mProcureId = mLastProcedureId
    }
}
