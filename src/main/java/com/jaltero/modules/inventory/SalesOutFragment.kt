/*
 * Shows a paged, searchable and filterable list of sales-out stock tasks and lets the user confirm
 * outbound shipments. SalesOutWorker fetches each page and reports it through
 * mSalesOutListListener, which fills SalesOutAdapter and updates the badge and empty state.
 * refresh() always restarts at page 0 with the current mSearchStr and mFilterStr. Adapter row
 * events open detail, warehouse, batch or scan screens, and their results come back through
 * onActivityResult, matched by the companion request codes. initView must run before initData,
 * because refresh() needs the inflated view and the attached recycler.
 */
package com.jaltero.modules.inventory

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.activity.ZXingActivity
import com.jaltero.activity.stocktask.StockOrderActivity
import com.jaltero.bean.Warehouse
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.adapters.MaterailReturnBillAdapter
import com.jaltero.modules.inventory.adapters.SalesOutAdapter
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.view.StockTaskBillDialog
import com.jaltero.modules.inventory.view.StockTaskFragment
import com.jaltero.modules.inventory.view.StockTaskHeaderSearchView
import com.jaltero.modules.inventory.workers.SalesOutWorker
import com.jaltero.newcorepro.R
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.PhotoDialog
import com.jaltero.widgets.RefreshRecyclerView

class SalesOutFragment : StockTaskFragment(), SalesOutAdapter.OnSalesOutItemClickEventListener, StockTaskHeaderSearchView.OnSearchQueryListener {

    companion object {
        fun newInstance(): SalesOutFragment {
            return SalesOutFragment()
        }
        /**
         * Each request code must stay unique in this fragment, because onActivityResult tells the
         * returning screen apart only by this number.
         */
        const val STOCK_QR_REQUEST = 1
        const val SELECT_BATCH = 2
        const val SELECT_WAREHOUSE = 3
        const val STOCK_QR_SEARCH_REQUEST = 4
    }

    init {
        // Sets the inherited tabNumber before any lifecycle callback runs.
        tabNumber = 0
    }

    private var mSearchView: StockTaskHeaderSearchView? = null

    internal var mUnitMap: LinkedHashMap<String, UnitMapBean>? = null
    /**
     * Passed unchanged to every list request, page 0 and load-more alike, and replaced only by
     * onQuery.
     */
    internal var mSearchStr: String? = ""
    internal var mFilterStr: String? = ""

    /**
     * Only the selected bean's id is kept, serialized as a one-element JSON array of Long, so id 7
     * becomes "[7]". A null bean clears the filter to null. The list then reloads from page 0.
     */
    private var mFilterViewConfirmCallBack = { _: String?, bean: StockTaskFilterItemBean?, _: ArrayList<StockTaskFilterItemBean>? ->
        mFilterStr = if (bean != null) Gson().toJson(arrayListOf(bean.id), object : TypeToken<ArrayList<Long>>() {}.type) else null
        refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_stocktask_salesout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    /**
     * The adapter is created lazily with context!!, so its first use must happen while the
     * fragment is attached.
     */
    internal val mAdapter by lazy {
        SalesOutAdapter(context!!)
    }

    internal val mWorker by lazy {
        SalesOutWorker(activity!!)
    }

    private fun initView() {
        // Pull-to-refresh reloads page 0, while load-more asks the worker for page `it` with the
        // same search and filter strings.
        view!!.findViewById<RefreshRecyclerView>(R.id.stocktask_salesout_recycler_view).adapter = mAdapter
        view!!.findViewById<RefreshRecyclerView>(R.id.stocktask_salesout_recycler_view).setOnRefresh {
            refresh()
        }.setOnLoadData {
            mWorker.getSalesOutLists(it, mSearchStr, mFilterStr)
        }
        // The search bar is inserted as a list header, and its QR button is hidden.
        mSearchView = StockTaskHeaderSearchView(context, view!!.findViewById<RefreshRecyclerView>(R.id.stocktask_salesout_recycler_view).getHeaderContainer())
        mSearchView?.setCallBack(this)
        mSearchView!!.hideQRScan()
        view!!.findViewById<RefreshRecyclerView>(R.id.stocktask_salesout_recycler_view).addHeaderView(mSearchView!!)
        initDotView(0)
    }

    private fun initData() {
        // Wiring the adapter and the listener must happen before refresh(), or the first page's
        // result would have nowhere to go.
        mAdapter.mOnClickListener = this
        mWorker.setMAdapter(mAdapter)
        mWorker.setCallBack(mSalesOutListListener)
        refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, and results with no data, are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                STOCK_QR_REQUEST -> refresh()
                SELECT_BATCH -> {
                    val item = data.getParcelableExtra<CustomStockBatchItem>("selectItem")
                    val taskIndex = data.getIntExtra("taskIndex", -1)
                    val childIndex = data.getIntExtra("childIndex", -1)
                    // A missing index reads as -1 and skips the update. The item itself is passed
                    // on even if it is null.
                    if (taskIndex >= 0 && childIndex >= 0) {
                        mAdapter.updateSelectedBatch(taskIndex, childIndex, item)
                    }
                }
                SELECT_WAREHOUSE -> {
                    val warehouse = data.getParcelableExtra<Warehouse>("warehouse")
                    val groupIndex = data.getIntExtra("groupIndex", -1)
                    val childIndex = data.getIntExtra("childIndex", -1)
                    if (warehouse != null && groupIndex >= 0 && childIndex >= 0) {
                        mAdapter.updateSelectedWarehouse(groupIndex, childIndex, warehouse)
                    }
                }
                STOCK_QR_SEARCH_REQUEST -> {
                    val rawValue = data.getStringExtra("content")
                    // The raw scanned text goes to the search header, which decodes it.
                    mSearchView?.decodeStockTaskCode(rawValue)
                }
            }
        }

    }

    override fun onJumpDetail(position: Int, value: CustomTaskBean<Record>) {
        // The order name and id may be null when the task or its order is null.
        val i = Intent(activity, StockOrderActivity::class.java)
        val name = value.task?.order?.name
        i.putExtra("title", name)
        i.putExtra("orderId", value.task?.order?.id)
        startActivity(i)
    }

    override fun onDeleteItem(
            batchId: Long) {
        // DeleteOkListener gets this fragment and batchId, so it can act on that batch once the
        // user confirms.
        AlertDialog.Builder(context).setTitle("提示").setMessage("已入库数小于申请收货数量，是否不再收货？").setPositiveButton("确定", DeleteOkListener(this,
                batchId)).setNegativeButton("取消", DeleteCancelListener).show()
    }

    override fun onConfirmItem(position: Int, value: CustomTaskBean<Record>) {
        // A system config flag chooses between QR scan confirmation and the manual bill dialog.
        if (SystemConfigHelper.orderInventoryConfirm) {
            //open scan mode
            scanConfirmSalesOut(value)
        } else {
            // The bill dialog is not shown when no products are selected.
            if (value.childsList.isEmpty()) {
                ToastUtil.show(context, "没有选择可出库的产品")
                return
            }
            mBillDialogAdapter.setData(value)
            val dialog = StockTaskBillDialog(activity!!, mBillDialogAdapter)
            // The dialog shows the number of child products. When the user confirms, the typed
            // comments are passed to confirmBillDialog.
            dialog.setData("销售出库清单", value.childsList.size) { comments -> confirmBillDialog(value, comments) }
            dialog.show()
        }

    }

    override fun onClickProductImage(url: String) {
        val photoDialog = PhotoDialog(activity!!)
        photoDialog.show(url)
    }

    override fun onSelectWarehouse(taskIndex: Int, productIndex: Int) {
        val i = Intent(activity, SelectWarehouseActivity::class.java)
        // The task and product indices travel with the request so the chosen warehouse can be
        // written back to the same row.
        i.putExtra("taskIndex", taskIndex)
        i.putExtra("childIndex", productIndex)
        startActivityForResult(i, SELECT_WAREHOUSE)
    }

    override fun onSelectBatch(taskIndex: Int, productIndex: Int, batchId: Long, itemId: String, warehouseId: Long?) {
        // The task and product indices are passed so the SELECT_BATCH result can update the same
        // row.
        val intent = SelectBatchActivity.newIntent(context!!, null, batchId, taskIndex, productIndex, null, itemId, warehouseId, true)
        startActivityForResult(intent, SELECT_BATCH)
    }

    override fun onQuery(query: String) {
        mSearchStr = query
        refresh()
    }

    override fun onScanSearch() {
        val i = Intent(activity, ZXingActivity::class.java)
        startActivityForResult(i, STOCK_QR_SEARCH_REQUEST)
    }

    override fun getFilterViewConfirmCallBack(): ((String?, StockTaskFilterItemBean?, ArrayList<StockTaskFilterItemBean>?) -> Unit)? = mFilterViewConfirmCallBack

    private fun scanConfirmSalesOut(value: CustomTaskBean<Record>){
        // The single task is wrapped in a list and serialized together with mUnitMap, the unit map
        // from the last loaded page. mUnitMap is null until a page has loaded. The list refreshes
        // when the scan screen returns OK.
        val list = mutableListOf(value)
        val data = Gson().toJson(list, object : TypeToken<MutableList<CustomTaskBean<Record>>>() {}.type)
        val json = Gson().toJson(mUnitMap, object : TypeToken<LinkedHashMap<String, UnitMapBean>>() {}.type)

        val intent = InventoryBatchQRActivity.newIntent(context!!, data, json, InventoryBatchQRActivity.ORDER_OUT)
        startActivityForResult(intent, STOCK_QR_REQUEST)
    }

    private fun confirmBillDialog(value: CustomTaskBean<Record>, comments: String) {
        mWorker.salesOut(value, comments, null) { isSuccess, errorMsg ->
            if (isSuccess) {
                // isFinishing == false is false when activity is null, so no toast or refresh
                // happens after the fragment is detached.
                if (activity?.isFinishing == false) {
                    ToastUtil.show(activity, getString(R.string.order_out_success))
                    refresh()
                }
            } else {
                if (activity?.isFinishing == false) {
                    ToastUtil.show(context, errorMsg)
                }
            }
        }
    }

    /**
     * One adapter instance is reused by every bill dialog. onConfirmItem resets its data each
     * time.
     */
    private val mBillDialogAdapter by lazy {
        MaterailReturnBillAdapter(activity!!, false, "ORDER")
    }

    private var mSalesOutListListener = listener@{ isSuccess: Boolean, errorStr: String, page: Int, temCount: Int, list: MutableList<CustomTaskBean<Record>>?, unitMap: LinkedHashMap<String, UnitMapBean>? ->
        if (view == null) return@listener
        if (isSuccess) {
            view!!.findViewById<LoadingPage>(R.id.loading_view).dismiss()
            // Page 0 clears old rows before new ones are set. The empty layout appears only when
            // the list is empty and both the filter and the search are null.
            if (page == 0) {
                mAdapter.clear()
                if (list != null && list.isEmpty() && null == mFilterStr && null == mSearchStr) {
                    view!!.findViewById<View>(R.id.noDataLayout).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<View>(R.id.noDataLayout).visibility = View.GONE
                }
            }
            // A page of 30 or more rows counts as full, so load-more stays on. For example, 30
            // rows end with success, while 12 rows end with no more data.
            if (list != null && list.size >= 30) {
                view!!.findViewById<RefreshRecyclerView>(R.id.stocktask_salesout_recycler_view)?.endRefreshingWithSuccess()
            } else {
                view!!.findViewById<RefreshRecyclerView>(R.id.stocktask_salesout_recycler_view)?.endRefreshingWithNoMoreData()
            }
            // mUnitMap is replaced by every page, including a null map.
            mUnitMap = unitMap
            mAdapter.setListData(list!!, unitMap)
            // The badge is hidden for a count of zero or less. Otherwise it shows the count, for
            // example "5".
            if (temCount <= 0) {
                mDotView?.visibility = View.GONE
            } else {
                mDotView?.visibility = View.VISIBLE
                mDotView?.text = temCount.toString()
            }
        } else {
            // On failure, the loading page offers a retry that calls refresh(), the recycler stops
            // in the failed state, and a toast shows the error.
            view!!.findViewById<LoadingPage>(R.id.loading_view).fail(errorStr) { refresh() }

            view!!.findViewById<RefreshRecyclerView>(R.id.stocktask_salesout_recycler_view).endRefreshingWithFailed(errorStr)
            ToastUtil.show(context, errorStr)
        }
    }

    /**
     * Requires a live view, because of view!!. It starts the refresh spinner and then requests
     * page 0.
     */
    internal fun refresh() {
        view!!.findViewById<RefreshRecyclerView>(R.id.stocktask_salesout_recycler_view).beginRefreshing()
        mWorker.getSalesOutLists(0, mSearchStr, mFilterStr)
    }

}
