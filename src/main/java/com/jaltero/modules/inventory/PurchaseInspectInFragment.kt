/*
 * Shows a paged list of purchase inspection tasks that the user can search, fill in with a
 * warehouse and batch per product, and confirm through a bill dialog. refresh() starts the list's
 * refresh and asks the worker for page 0 with the current search text. The worker answers through
 * the listener lambda, which fills the shared adapter and sets the empty layout and the count
 * badge. Warehouse and batch choices come back through onActivityResult, keyed by request code,
 * and are written into the adapter at the task and product indices the outgoing intent carried.
 * initData must attach the adapter and listener to the worker before its first refresh().
 */
package com.jaltero.modules.inventory

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaltero.activity.ZXingActivity
import com.jaltero.activity.stocktask.PurchaseDetailActivity
import com.jaltero.bean.Warehouse
import com.jaltero.modules.inventory.adapters.MaterailReturnBillAdapter
import com.jaltero.modules.inventory.adapters.PurchaseInspectInAdapter
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.view.StockTaskBillDialog
import com.jaltero.modules.inventory.view.StockTaskFragment
import com.jaltero.modules.inventory.view.StockTaskHeaderSearchView
import com.jaltero.modules.inventory.workers.PurchaseInspectInWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.PhotoDialog
import kotlinx.android.synthetic.main.fragment_stock_task_purchase_inspect_in.*
import java.io.Serializable
import java.util.LinkedHashMap

class PurchaseInspectInFragment : StockTaskFragment(), PurchaseInspectInAdapter.OnPurchaseInspectInItemClickEventListener, StockTaskHeaderSearchView.OnSearchQueryListener {

    /**
     * Request codes that onActivityResult uses to tell results apart, so each must be distinct.
     */
    companion object {

        const val STOCK_QR_REQUEST = 1

        const val SELECT_BATCH = 2

        const val SELECT_WAREHOUSE = 3

        fun newInstance(): PurchaseInspectInFragment {
            return PurchaseInspectInFragment()
        }

    }

    /**
     * Null until the first query arrives through onQuery; a null value counts as no search when
     * the empty layout is chosen.
     */
    private var mSearchStr: String? = null

    private var mSearchView: StockTaskHeaderSearchView? = null

    /**
     * Lazy with context!!, so it must first be read once the fragment is attached; initView, run
     * from onActivityCreated, is the first reader.
     */
    internal val mAdapter: PurchaseInspectInAdapter by lazy {
        PurchaseInspectInAdapter(context!!)
    }

    private val mWorker: PurchaseInspectInWorker by lazy {
        PurchaseInspectInWorker(activity!!)
    }

    /**
     * One adapter is reused for every confirmation; onConfirmItem calls setData on it before each
     * dialog opens.
     */
    private val mBillDialogAdapter: MaterailReturnBillAdapter by lazy {
        MaterailReturnBillAdapter(activity!!, taskType = "PURCHASE_QC_TASK")
    }

    /**
     * Worker callback. It returns early once the fragment's view is gone, because the synthetic
     * view ids below would be null. A where of 0 clears the adapter before setListData, so that
     * response replaces the rows instead of adding to them.
     */
    @SuppressLint("SetTextI18n")
    private var mPurchaseInspectInListListener: (isSucceed: Boolean, errorStr: String, where: Int, todoCount: Int, taskList: List<CustomTaskBean<Record>>?, unitList: LinkedHashMap<String, UnitMapBean>?) -> Unit = listener@{ isSucceed, errorStr, where, todoCount, taskList, unitList ->
        if (view == null) return@listener
        if (isSucceed) {
            loading_view.dismiss()
            if (where == 0) {
                mAdapter.clear()
                when {
                    // The empty layout appears only for an empty list with no active search, so a
                    // query such as "abc" with no match keeps it hidden and the search header
                    // stays usable.
                    taskList != null && taskList.isEmpty() && mSearchStr == null -> {
                        noDataLayout.visibility = View.VISIBLE
                    }
                    else -> noDataLayout.visibility = View.GONE
                }
            }
            // A page of at least PAGE_SIZE rows means more may follow; a shorter or null list ends
            // loading with no more data.
            if (taskList != null && taskList.size >= PurchaseInspectInWorker.PAGE_SIZE) {
                stock_task_purchase_inspect_in_recycler_view?.endRefreshingWithSuccess()
            } else {
                stock_task_purchase_inspect_in_recycler_view?.endRefreshingWithNoMoreData()
            }
            mAdapter.setListData(taskList, unitList)
            // The badge shows the to-do count and is hidden when the count is zero or negative.
            if (todoCount <= 0) {
                mDotView?.visibility = View.GONE
            } else {
                mDotView?.visibility = View.VISIBLE
                mDotView?.text = "$todoCount"
            }
        } else {
            // The failure view offers a retry that runs refresh() again, reloading from page 0.
            loading_view.fail(errorStr) {
                refresh()
            }
            stock_task_purchase_inspect_in_recycler_view.endRefreshingWithFailed(errorStr)
            ToastUtil.show(context, errorStr)
        }
    }

    init {
        // Set in init so the value exists before any lifecycle callback; the same number is passed
        // to initDotView.
        tabNumber = 7
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_stock_task_purchase_inspect_in, container, false)
    }

    /**
     * The view is inflated by now, so initView can reach the synthetic view ids before initData
     * starts loading.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        stock_task_purchase_inspect_in_recycler_view.adapter = mAdapter
        // Pull-to-refresh goes through refresh(); load-more passes the list's own page index along
        // with the current search text.
        stock_task_purchase_inspect_in_recycler_view.setOnRefresh {
            refresh()
        }.setOnLoadData { page ->
            mWorker.getPurchaseInspectInList(page, mSearchStr, type = null)
        }
        // The search header sits inside the list's header container. Its QR button is hidden,
        // though onScanSearch still handles a scan request.
        mSearchView = StockTaskHeaderSearchView(context, stock_task_purchase_inspect_in_recycler_view.getHeaderContainer())
        mSearchView?.setCallBack(this)
        mSearchView!!.hideQRScan()
        stock_task_purchase_inspect_in_recycler_view.addHeaderView(mSearchView!!)
        initDotView(7)
    }

    private fun initData() {
        // This wiring must happen before refresh(), or the worker's first response would reach no
        // listener.
        mAdapter.mOnClickListener = this
        mWorker.mAdapter = mAdapter
        mWorker.callBack = mPurchaseInspectInListListener
        refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                STOCK_QR_REQUEST -> {
                    val result = data.getStringExtra("content")
                    mSearchView?.decodeStockTaskCode(result)
                }
                SELECT_BATCH -> {
                    val selectBatch = data.getParcelableExtra<CustomStockBatchItem>("selectItem")
                    // Missing indices fall back to -1, and the guard below then drops the result
                    // without changing the adapter.
                    val taskIndex = data.getIntExtra("taskIndex", -1)
                    val childIndex = data.getIntExtra("childIndex", -1)
                    // A missing flag defaults to true, so the choice is stored as the qualified
                    // one.
                    val isQualified = data.getBooleanExtra("isQualified", true)
                    if (taskIndex < 0 || childIndex < 0) {
                        return
                    }
                    mAdapter.updateSelectedBatch(taskIndex, childIndex, selectBatch, isQualified)
                }
                SELECT_WAREHOUSE -> {
                    val warehouse = data.getParcelableExtra<Warehouse>("warehouse")
                    val groupIndex = data.getIntExtra("groupIndex", -1)
                    val childIndex = data.getIntExtra("childIndex", -1)
                    val isQualified = data.getBooleanExtra("isQualified", true)
                    if (warehouse == null || groupIndex < 0 || childIndex < 0) {
                        return
                    }
                    mAdapter.updateSelectedWarehouse(groupIndex, childIndex, warehouse, isQualified)
                }
            }
        }
    }

    override fun onJumpDetail(position: Int, value: CustomTaskBean<Record>) {
        val intent = Intent(activity, PurchaseDetailActivity::class.java)
        intent.putExtra("title", value.task?.order?.name)
        // The cast selects the Serializable overload of putExtra, so a null id is stored as null.
        intent.putExtra("orderId", value.task?.order?.id as Serializable?)
        startActivity(intent)

    }

    override fun onConfirmItem(position: Int, value: CustomTaskBean<Record>) {
        // Ignores a position beyond the adapter's current rows, for example after a refresh
        // shortened the list.
        if (position >= mAdapter.mDataList.size) {
            return
        }

        // A task with no child products shows a toast and opens no dialog.
        if (value.childsList.isEmpty()) {
            ToastUtil.show(context, "没有选择可入库的产品")
            return
        }

        val record = mAdapter.mDataList[position]
        mBillDialogAdapter.setData(record)
        val dialog = StockTaskBillDialog(activity!!, mBillDialogAdapter)
        // The dialog shows the record's child count. Confirming passes the typed comments to
        // confirmBillDialog for submission.
        dialog.setData("采购检验入库清单", record.childsList.size) { comments ->
            confirmBillDialog(value, comments)
        }
        dialog.show()
    }

    override fun onClickProductImage(url: String) {
        val photoDialog = PhotoDialog(activity!!)
        photoDialog.show(url)
    }

    override fun onSelectWarehouse(taskIndex: Int, productIndex: Int, isQualified: Boolean) {
        val intent = Intent(activity, SelectWarehouseActivity::class.java)
        intent.putExtra("taskIndex", taskIndex)
        intent.putExtra("childIndex", productIndex)
        intent.putExtra("isQualified", isQualified)
        intent.putExtra("checkWarehouseBin", true)
        startActivityForResult(intent, SELECT_WAREHOUSE)
    }

    override fun onSelectBatch(taskIndex: Int, productIndex: Int, batchId: Long, isQualified: Boolean) {
        val intent = SelectBatchActivity.newIntent(context!!, null, batchId, taskIndex, productIndex, isQualified)
        startActivityForResult(intent, SELECT_BATCH)
    }

    /**
     * On success the list reloads from page 0. Both toasts are skipped once the hosting activity
     * is finishing.
     */
    private fun confirmBillDialog(value: CustomTaskBean<Record>, comments: String) {
        mWorker.purchaseInspectIn(value, comments) { isSucceed, msg ->
            if (isSucceed) {
                if (activity?.isFinishing == false) {
                    ToastUtil.show(activity, getString(R.string.commit_success))
                    refresh()
                }
            } else {
                if (activity?.isFinishing == false) {
                    ToastUtil.show(context, msg)
                }
            }
        }
    }

    override fun onJumpInspectDetail(position: Int, value: CustomTaskBean<Record>) {
        // A task without an executionId opens nothing.
        value.task?.executionId?.let {
            startActivity(PurchaseInspectInDetailActivity.newInstance(activity!!, it))
        }
    }

    /**
     * Each new query replaces the stored search text and reloads from the first page.
     */
    override fun onQuery(query: String) {
        mSearchStr = query
        refresh()
    }

    override fun onScanSearch() {
        val intent = Intent(activity, ZXingActivity::class.java)
        startActivityForResult(intent, STOCK_QR_REQUEST)
    }

    /**
     * Always requests page 0 with the current search text, after showing the list's refresh
     * indicator.
     */
    internal fun refresh() {
        stock_task_purchase_inspect_in_recycler_view.beginRefreshing()
        mWorker.getPurchaseInspectInList(0, mSearchStr, type = null)
    }

}
