/*
 * Backs a four-tab filter bar for a procurement list: status (multi-select), type (single-select),
 * supplier (searchable, paged single-select) and a "more" panel for dates and field filters. Each
 * tab's callback writes its part into one shared FilterResult, passes that same object to the
 * registered observer, and calls notifyDataSetChanged so getTitle can relabel the tabs. Supplier
 * pages come from the activity-scoped view model, and the first page is requested during
 * construction.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.minovia.orderprocurement.procurement.model.FieldFilterItem
import com.minovia.orderprocurement.procurement.viewmodel.ProcurementListViewModel
import com.minovia.orderprocurement.view.ProcurementMoreFilter
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncbase.service.model.CustomerModel
import com.jaltero.ncui.tabfilter.SimpleMultiSelectFilter
import com.jaltero.ncui.tabfilter.SimpleSingleSelectFilter
import com.jaltero.ncui.tabfilter.SingleSelectFilter
import com.jaltero.ncui.tabfilter.TabFilterAdapter
import com.jaltero.ncui.tabfilter.TabFilterContent
import java.util.ArrayList
import java.util.Date

class ProcurementListTabFilterAdapter(val context: FragmentActivity) : TabFilterAdapter() {

    /**
     * Holds at most one observer; each call to subscribe replaces the previous one.
     */
    private var mObserver: ((FilterResult) -> Unit)? = null
    /**
     * The same mutable instance is handed to the observer every time, so it always carries the
     * latest value of every tab.
     */
    private val mFilterResult = FilterResult()

    private val mProcurementsViewModel = ViewModelProviders.of(context).get(ProcurementListViewModel::class.java)

    private fun loadSupplier(page: Int) {
        // Page 0 replaces the list and puts an entry with a null id first. Later pages are
        // appended. The current search text is sent with every request.
        mProcurementsViewModel.getSuppliers(page, mSupplierFilter.search).subscribe { result ->
            if (result.success) {
                if (page == 0) {
                    mSupplierFilter.clear()
                    if (result.data != null) {
                        val list = ArrayList<CustomerModel>()
                        // Choosing this null-id entry sets supplierId to null, which means the
                        // list is not filtered by supplier.
                        list.add(CustomerModel(null, "全部"))
                        list.addAll(result.data!!)
                        mSupplierFilter.addData(list)
                    }
                } else {
                    mSupplierFilter.addData(result.data)
                }
                // A page with fewer than 50 items is taken as the last page. For example, 49 items
                // stops load-more, while 50 items allows another request. Null data counts as 0.
                if ((result.data?.size ?: 0) < 50) mSupplierFilter.endRefreshingWithNoMoreData()
                else mSupplierFilter.endRefreshing()
            } else {
                // On failure the loaded list is kept and only the refresh indicator stops.
                mSupplierFilter.endRefreshing()
            }
        }.autoDisposable(context)
    }

    // 状态过滤条件
    private val mStatusFilter = SimpleMultiSelectFilter.Builder<String>(context)
            .setOnGetItemLabel { it }
            .data(mutableListOf("待我审核", "待采购审核", "已审核未收货", "收货中", "已收货待完成", "已完成", "已作废"))
            .subscribe { labels, selectIndex ->
                if (selectIndex.isEmpty()) {
                    // Null, not an empty list, stands for no status constraint.
                    mFilterResult.status = null
                } else {
                    // Converts display indices to status codes in selection order. For example,
                    // selecting indices [0, 5] gives [1, 3].
                    mFilterResult.status = ArrayList<Int>().also { list ->
                        for (i in selectIndex) {
                            when (i) {
                                0 -> list.add(1)
                                1 -> list.add(0)
                                2 -> list.add(6)
                                3 -> list.add(7)
                                4 -> list.add(8)
                                5 -> list.add(3)
                                6 -> list.add(4)
                            }
                        }
                    }
                }
                mObserver?.invoke(mFilterResult)
                notifyDataSetChanged()
            }.build()

    // 类型过滤条件
    private val mTypeFilter = SimpleSingleSelectFilter.Builder<String>(context)
            .setOnGetItemLabel { it }
            .data(mutableListOf("全部", "一般采购单", "委外采购单"))
            .subscribe { s, i ->
                mFilterResult.type = if (i == 0) null else i
                // Index 0 is the "all" entry and maps to null. Any other index is used directly as
                // the type value (1 or 2).
                mObserver?.invoke(mFilterResult)
                notifyDataSetChanged()
            }.build()

    // 供应商过滤条件
    private val mSupplierFilter = SingleSelectFilter.Builder<CustomerModel>(context)
            .setOnGetItemLabel { it.name ?: "" }
            .setOnSearch {
                loadSupplier(0)
            }
            .subscribe { customerModel: CustomerModel, _ ->
                mFilterResult.supplierId = customerModel.id
                mObserver?.invoke(mFilterResult)
                notifyDataSetChanged()
            }
            .setOnRefresh {
                loadSupplier(0)
            }
            .setOnLoadMore { page ->
                loadSupplier(page)
            }.build()

    // 更多过滤条件
    private val mMoreFilter = ProcurementMoreFilter(context).subscribe { dateFilterType: Int, startDate: Date?, finishDate: Date?, fields: Collection<FieldFilterItem> ->
        mFilterResult.dateFilterType = dateFilterType
        // Either date may be null, but the pair itself is always set once this panel reports a
        // result.
        mFilterResult.filterDate = Pair(startDate, finishDate)

        if (fields.isNotEmpty()) {
            // Field filters are sent as a JSON string. An empty collection clears the value to
            // null.
            mFilterResult.fields = Gson().toJson(fields, object : TypeToken<List<FieldFilterItem>>() {}.type)
        } else {
            mFilterResult.fields = null
        }

        mObserver?.invoke(mFilterResult)
        notifyDataSetChanged()
    }

    /**
     * Property initializers and init blocks run in source order. This block must stay below
     * mSupplierFilter, because loadSupplier reads that property.
     */
    init {
        loadSupplier(0)
    }

    fun subscribe(observer: (FilterResult) -> Unit): ProcurementListTabFilterAdapter {
        this.mObserver = observer
        return this
    }

    /**
     * Uses the same index-to-code mapping as the status tab, so both must change together. The
     * observer is not called here.
     */
    fun setInitialStatusIndex(list: List<Int>) {
        mStatusFilter.setInitialSelectIndex(list)
        mFilterResult.status = ArrayList<Int>().also {list1 ->
            for (i in list) {
                when (i) {
                    0 -> list1.add(1)
                    1 -> list1.add(0)
                    2 -> list1.add(6)
                    3 -> list1.add(7)
                    4 -> list1.add(8)
                    5 -> list1.add(3)
                    6 -> list1.add(4)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Any position from 3 upward returns the "more" panel.
     */
    override fun getFilterContent(position: Int): TabFilterContent {
        return when (position) {
            0 -> mStatusFilter
            1 -> mTypeFilter
            2 -> mSupplierFilter
            else -> mMoreFilter
        }
    }

    override fun getTitle(position: Int): String {
        return when (position) {
            // Shows the plain title when nothing is selected, the label itself for one choice, and
            // the multi-select title for two or more.
            0 -> if (mStatusFilter.selectItems().isEmpty()) "状态" else if (mStatusFilter.selectItems().size == 1) mStatusFilter.selectItems()[0] else "状态(多选)"
            1 -> if (mTypeFilter.currentIndex > 0) mTypeFilter.currentSelect ?: "类型" else "类型"
            2 -> if (mSupplierFilter.currentIndex > 0) mSupplierFilter.currentSelect?.name ?: "供应商" else "供应商"
            else -> "更多"
        }
    }

    /**
     * Must agree with the positions handled in getFilterContent and getTitle.
     */
    override fun getCount() = 4

    /**
     * A null field means no constraint on that criterion.
     */
    class FilterResult(var status: List<Int>? = null, var type: Int? = null, var supplierId: Long? = null, var dateFilterType: Int? = null, var filterDate: Pair<Date?, Date?>? = null, var fields: String? = null)
}
