/*
 * Shows a paged list of sales-return tasks that can be searched and filtered, and lets the user
 * confirm each task into stock. SalesReturnInWorker loads pages and reports them through
 * mSalesReturnInListListener. That listener fills SalesReturnInAdapter, switches the empty and
 * loading views, ends the refresh state and updates the dot counter. The adapter calls back here
 * for detail, confirm, image, warehouse and batch actions. Warehouse and batch pickers return
 * through onActivityResult, which writes the choice into the adapter by task and child index.
 * Search text and filter JSON live in fields that every refresh and page load reads.
 */
package com.jaltero.modules.inventory

import android.app.Activity.RESULT_OK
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
import com.jaltero.modules.inventory.adapters.MaterailReturnBillAdapter
import com.jaltero.modules.inventory.adapters.SalesReturnInAdapter
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.view.StockTaskBillDialog
import com.jaltero.modules.inventory.view.StockTaskFragment
import com.jaltero.modules.inventory.view.StockTaskHeaderSearchView
import com.jaltero.modules.inventory.workers.SalesReturnInWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.PhotoDialog
import com.jaltero.widgets.RefreshRecyclerView

class SalesReturnInFragment : StockTaskFragment(), SalesReturnInAdapter.OnSalesReturnInItemClickEventListener,
        StockTaskHeaderSearchView.OnSearchQueryListener {
    /**
     * Created in initView; stays null until then, so scan results only reach it afterwards.
     */
    private var mSearchView: StockTaskHeaderSearchView? = null
    private var mSearchStr = ""
    /**
     * Holds the filter as a JSON array of one id, or null once the filter callback gets no bean;
     * it is an empty string until a filter is first chosen.
     */
    private var mFilterStr: String? = ""

    init {
        // Uses the same value, 5, that initView passes to initDotView.
        setTabNumber(5)
    }

    companion object {
        fun newInstance() =
                SalesReturnInFragment()

        /**
         * Request codes that onActivityResult uses to tell picker results apart, so they must stay
         * distinct.
         */
        const val STOCK_QR_REQUEST = 1
        const val SELECT_BATCH = 2
        const val SELECT_WAREHOUSE = 3
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_stock_task_sales_return_in, container, false)
    }

    /**
     * initData runs after initView, so the worker's callback and adapter are set before refresh()
     * starts the first load.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    /**
     * Built on first access; requireContext and requireActivity throw if the fragment is not
     * attached, so these are touched only after the view exists.
     */
    private val mAdapter by lazy { SalesReturnInAdapter(requireContext()) }
    private val mWorker by lazy { SalesReturnInWorker(requireActivity()) }
    private val mBillDialogAdapter by lazy { MaterailReturnBillAdapter(requireActivity(), false, "SALES_RETURN") }

    private fun initView() {
        requireView().findViewById<RefreshRecyclerView>(R.id.stock_task_sales_return_in_recycler_view).adapter = mAdapter
        // Pull-to-refresh restarts at page 0 through refresh(); load-more asks the worker for the
        // given page with the current search and filter.
        requireView().findViewById<RefreshRecyclerView>(R.id.stock_task_sales_return_in_recycler_view)
                .setOnRefresh { refresh() }
                .setOnLoadData { page -> mWorker.getSalesReturnInList(page, mSearchStr, mFilterStr, null) }
        // The search header goes into the recycler view's header container, and its QR scan button
        // is hidden.
        mSearchView = StockTaskHeaderSearchView(context, requireView().findViewById<RefreshRecyclerView>(R.id.stock_task_sales_return_in_recycler_view)
                .getHeaderContainer(), false)
        mSearchView?.setCallBack(this)
        mSearchView!!.hideQRScan()
        requireView().findViewById<RefreshRecyclerView>(R.id.stock_task_sales_return_in_recycler_view).addHeaderView(mSearchView!!)
        initDotView(5)
    }

    private fun initData() {
        mAdapter.mOnClickListener = this
        mWorker.setCallBack(mSalesReturnInListListener)
        mWorker.setMAdapter(mAdapter)
        refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                STOCK_QR_REQUEST -> {
                    val content = data.getStringExtra("content")
                    mSearchView?.decodeStockTaskCode(content)
                }
                SELECT_BATCH -> {
                    val selectItem = data.getParcelableExtra<CustomStockBatchItem>("selectItem")
                    // A missing index reads as -1, and then the adapter update is skipped.
                    val taskIndex = data.getIntExtra("taskIndex", -1)
                    val childIndex = data.getIntExtra("childIndex", -1)
                    val isQualified = data.getBooleanExtra("isQualified", true)
                    if (taskIndex >= 0 && childIndex >= 0) {
                        mAdapter.updateSelectedBatch(taskIndex, childIndex, selectItem, isQualified)
                    }
                }
                SELECT_WAREHOUSE -> {
                    val warehouse = data.getParcelableExtra<Warehouse>("warehouse")
                    val taskIndex = data.getIntExtra("groupIndex", -1)
                    val childIndex = data.getIntExtra("childIndex", -1)
                    val isQualified = data.getBooleanExtra("isQualified", true)
                    if (warehouse != null && taskIndex >= 0 && childIndex >= 0) {
                        mAdapter.updateSelectedWarehouse(taskIndex, childIndex, warehouse, isQualified)
                    }
                }
            }
        }
    }

    /**
     * Opens the order detail page; title and orderId come through safe calls, so either may be
     * null.
     */
    override fun onJumpDetail(position: Int, value: CustomTaskBean<Record>) {
        val intent = Intent(activity, StockOrderActivity::class.java)
        intent.putExtra("title", value.task?.order?.name)
        intent.putExtra("orderId", value.task?.order?.id)
        startActivity(intent)
    }

    /**
     * Positions at or past the adapter's list size do nothing. A task with no child products shows
     * a toast and stops. Otherwise the bill dialog shows the child count, and on confirm it passes
     * the entered text to confirmBillDialog as comments.
     */
    override fun onConfirmItem(position: Int, value: CustomTaskBean<Record>) {
        if (position < mAdapter.mDataList.size) {
            if (value.childsList.isEmpty()) {
                ToastUtil.show(context, "没有选择可入库的产品")
                return
            }
            mBillDialogAdapter.setData(value)
            val dialog = StockTaskBillDialog(requireActivity(),
                    mBillDialogAdapter)
            dialog.setData("销售退货入库清单",
                    value.childsList.size) { confirmBillDialog(value, it) }
            dialog.show()
        }
    }

    override fun onClickProductImage(url: String) {
        PhotoDialog(requireActivity()).show(url)
    }

    /**
     * The picker's answer comes back in the SELECT_WAREHOUSE branch of onActivityResult, keyed by
     * the indices and quality flag sent here.
     */
    override fun onSelectWarehouse(taskIndex: Int, productIndex: Int, isQualified: Boolean) {
        val intent = Intent(activity, SelectWarehouseActivity::class.java)
        intent.putExtra("taskIndex", taskIndex)
        intent.putExtra("childIndex", productIndex)
        intent.putExtra("isQualified", isQualified)
        intent.putExtra("checkWarehouseBin", true)
        startActivityForResult(intent, SELECT_WAREHOUSE)
    }

    /**
     * Opens the batch picker for the sale-return type with the current batchId; the choice returns
     * in the SELECT_BATCH branch.
     */
    override fun onSelectBatch(taskIndex: Int, productIndex: Int, batchId: Long, isQualified: Boolean) {
        val context = requireContext()
        startActivityForResult(SelectBatchActivity.newIntent(context,
                SelectBatchActivity.TYPE_SALE_RETURN,
                batchId,
                taskIndex,
                productIndex,
                isQualified), SELECT_BATCH)
    }

    /**
     * A new query replaces the old search text and reloads from page 0.
     */
    override fun onQuery(query: String) {
        mSearchStr = query
        refresh()
    }

    override fun onScanSearch() {
        startActivityForResult(Intent(activity, ZXingActivity::class.java), STOCK_QR_REQUEST)
    }

    /**
     * On success it shows a toast and reloads; on failure it shows the worker's error text. Both
     * paths touch the UI only when the activity exists and is not finishing, because the worker's
     * callback may arrive after the user has left.
     */
    private fun confirmBillDialog(value: CustomTaskBean<Record>, comments: String) {
        mWorker.salesReturnIn(value, comments) { finish, errorStr ->
            if (finish) {
                if (activity?.isFinishing == false) {
                    ToastUtil.show(requireActivity(), getString(R.string.commit_success))
                    refresh()
                }
            } else {
                if (activity?.isFinishing == false)
                    ToastUtil.show(context, errorStr)
            }
        }
    }

    /**
     * Starts the refresh animation, then requests page 0, which the list listener treats as a
     * reset.
     */
    private fun refresh() {
        requireView().findViewById<RefreshRecyclerView>(R.id.stock_task_sales_return_in_recycler_view).beginRefreshing()
        mWorker.getSalesReturnInList(0, mSearchStr, mFilterStr, null)
    }

    override fun getFilterViewConfirmCallBack(): ((String?, StockTaskFilterItemBean?, ArrayList<StockTaskFilterItemBean>?) -> Unit)? {
        return mFilterViewConfirmCallBack
    }

    /**
     * Only the selected bean's id is used: a bean with id 7 gives mFilterStr "[7]", and a null
     * bean clears the filter to null. The list then reloads.
     */
    private val mFilterViewConfirmCallBack: ((String?, StockTaskFilterItemBean?, ArrayList<StockTaskFilterItemBean>?) -> Unit)? = { _: String?, bean, _ ->
        mFilterStr = if (bean != null) Gson().toJson(arrayListOf(bean.id), (object : TypeToken<ArrayList<Long>>() {}).type) else null
        refresh()
    }

    /**
     * Receives success flag, error text, page number, badge count, the page of tasks and a unit
     * map from the worker.
     */
    private val mSalesReturnInListListener: (Boolean, String, Int, Int, List<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?) -> Unit = listener@{ finish, errorStr, page, count, list, map ->
        if (view == null) return@listener
        if (finish) {
            requireView().findViewById<LoadingPage>(R.id.loading_view).dismiss()
            // Page 0 clears the adapter first. The no-data layout shows only for a non-null empty
            // list; a null list hides it.
            if (page == 0) {
                mAdapter.clear()
                if (list != null && list.isEmpty()) {
                    requireView().findViewById<View>(R.id.noDataLayout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.noDataLayout).visibility = View.GONE
                }
            }
            // Thirty items count as a full page. With 30 items, load-more stays on; with 12, or
            // with a null list (read as 0), the list ends with no more data.
            if (list?.size ?: 0 >= 30) {
                requireView().findViewById<RefreshRecyclerView>(R.id.stock_task_sales_return_in_recycler_view)?.endRefreshingWithSuccess()
            } else {
                requireView().findViewById<RefreshRecyclerView>(R.id.stock_task_sales_return_in_recycler_view)?.endRefreshingWithNoMoreData()
            }
            // Appends this page to the adapter together with its unit map.
            mAdapter.setListData(list, map)
            // The count sets the badge: zero or less hides it, and any positive value is shown as
            // text.
            if (count <= 0) {
                mDotView?.visibility = View.GONE
            } else {
                mDotView?.visibility = View.VISIBLE
                mDotView?.text = count.toString()
            }
        } else {
            // On failure the loading page shows the error with a retry that calls refresh. The
            // recycler view ends its refresh as failed, and a toast repeats the error.
            requireView().findViewById<LoadingPage>(R.id.loading_view).fail(errorStr) { refresh() }
            requireView().findViewById<RefreshRecyclerView>(R.id.stock_task_sales_return_in_recycler_view).endRefreshingWithFailed(errorStr)
            ToastUtil.show(context, errorStr)
        }
    }
}
