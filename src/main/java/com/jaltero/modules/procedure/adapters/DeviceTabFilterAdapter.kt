/*
 * Supplies four tab filters for a device list: a paged multi-select procedure filter at tab 0 and
 * three single-select status filters at tabs 1 to 3. Each status filter maps the chosen row index
 * to a status code in one shared DeviceFilterResult. It then calls notifyDataSetChanged and hands
 * that result to the observer set with subscribe. The procedure filter reports its own selection
 * separately through deviceProcedureFilterRs. It also forwards refresh and page-load requests to
 * the owner's callbacks, takes names through procedureList, and has its loading state ended
 * through endProcedureRefreshing.
 */
package com.jaltero.modules.procedure.adapters

import android.content.Context

import com.jaltero.ncui.tabfilter.MultiSelectFilter
import com.jaltero.ncui.tabfilter.SimpleSingleSelectFilter
import com.jaltero.ncui.tabfilter.TabFilterAdapter
import com.jaltero.ncui.tabfilter.TabFilterContent

class DeviceTabFilterAdapter(
        val context: Context) : TabFilterAdapter() {

    /**
     * A single mutable result is shared by all three status filters, and the observer gets this
     * same instance on every change, so a choice made in one filter stays set when another filter
     * changes.
     */
    private var mFilterResult = DeviceFilterResult()

    /**
     * Holds only the latest observer; calling subscribe again replaces it.
     */
    private var mObserver: ((DeviceFilterResult) -> Unit)? = null

    // The list is handed to the procedure filter only; the backing field is not updated
    var procedureList: List<String>? = null
        set(value) {
            value ?: return
            procedureFilter.add(value)
        }

    /**
     * There is no backing field: reading or writing this goes straight to the procedure filter's
     * onFilterResult, which receives a list of Ints.
     */
    var deviceProcedureFilterRs: ((List<Int>) -> Unit)?
        get() = procedureFilter.onFilterResult
        set(value) {
            procedureFilter.onFilterResult = value
        }

    var onProcedureRefresh: (() -> Unit)? = null

    var onProcedureLoadMore: ((page: Int) -> Unit)? = null

    private val procedureFilter = MultiSelectFilter(context).apply {
        // Runs the owner's refresh callback first and then clear(); if onProcedureRefresh is null,
        // only clear() runs.
        onRefresh = {
            (onProcedureRefresh)?.invoke()
            clear()
        }
        // Forwards the page number the filter asks for.
        onLoadMore = {
            (onProcedureLoadMore)?.invoke(it)
        }
    }

    private val mDeviceStatusFilter = SimpleSingleSelectFilter.Builder<String>(context)
            .setOnGetItemLabel { it }
            .data(mutableListOf("全部","启用","停用","报废"))
            .subscribe { _, item ->
                when(item) {
                    // Row 0 stores null, meaning no status filter; rows 1 to 3 store the codes 1
                    // to 3 directly.
                    0 -> mFilterResult.deviceStatus = null
                    1 -> mFilterResult.deviceStatus = 1//启用
                    2 -> mFilterResult.deviceStatus = 2//停用
                    3 -> mFilterResult.deviceStatus = 3//报废
                }
                notifyDataSetChanged()
            mObserver?.invoke(mFilterResult)
        }
            .build()

    private val mAuditStatusFilter = SimpleSingleSelectFilter.Builder<String>(context)
            .setOnGetItemLabel { it }
            .data(mutableListOf("全部","待修改","待审核","审核通过"))
            .subscribe { _, item ->
                when(item) {
                    // The codes here do not follow row order: row 1 stores 3, row 2 stores 1 and
                    // row 3 stores 4.
                    0 -> mFilterResult.auditStatus = null
                    1 -> mFilterResult.auditStatus = 3//待修改
                    2 -> mFilterResult.auditStatus = 1 //待审核
                    3 -> mFilterResult.auditStatus = 4 // 审核通过
                }
                notifyDataSetChanged()
                mObserver?.invoke(mFilterResult)
            }
            .build()

    private val mConnectStatusFilter = SimpleSingleSelectFilter.Builder<String>(context)
            .setOnGetItemLabel { it }
            .data(mutableListOf("全部","未启用","连接失败","连接成功"))
            .subscribe { _, item ->
                when(item) {
                    // Each code is the row index minus one, so row 2 gives 1 and row 3 gives 2;
                    // row 0 still means no filter.
                    0 -> mFilterResult.connectStatus = null
                    1 -> mFilterResult.connectStatus = 0 //未启用
                    2 -> mFilterResult.connectStatus = 1//连接失败
                    3 -> mFilterResult.connectStatus = 2//连接成功


                }
                notifyDataSetChanged()
                mObserver?.invoke(mFilterResult)
            }.build()

    /**
     * Returns this so the call can be chained after construction.
     */
    fun subscribe(observer: (DeviceFilterResult) -> Unit) : DeviceTabFilterAdapter {
        mObserver = observer
        return this
    }

    fun endProcedureRefreshing(noMoreData : Boolean){
        procedureFilter.endRefreshing(noMoreData)
    }

    override fun getFilterContent(position: Int): TabFilterContent {
        // Any position other than 0 to 2, including values past getCount, falls through to the
        // connect-status filter.
        return when(position) {
            0 -> procedureFilter
            1 -> mDeviceStatusFilter
            2 -> mAuditStatusFilter
            else -> mConnectStatusFilter
        }
    }

    override fun getTitle(position: Int): String {
        return when(position) {
            0 -> "工序名称"
            // A tab shows its selected label unless row 0 is chosen; when row 0 is chosen or
            // currentSelect is null, the fixed tab name is shown instead.
            1 -> (if(mDeviceStatusFilter.currentIndex != 0) mDeviceStatusFilter.currentSelect else null) ?: "设备状态"
            2 -> (if(mAuditStatusFilter.currentIndex != 0) mAuditStatusFilter.currentSelect else null) ?: "审核状态"
            3 -> (if(mConnectStatusFilter.currentIndex != 0) mConnectStatusFilter.currentSelect else null) ?: "连接状态"
            else -> ""
        }
    }

    /**
     * Must match the four positions handled in getFilterContent and getTitle.
     */
    override fun getCount(): Int {
        return 4
    }

    /**
     * A null field means that status is not filtered.
     */
    class DeviceFilterResult(
            var deviceStatus: Int? = null,
            var auditStatus: Int? = null,
            var connectStatus: Int? = null
    )
}
