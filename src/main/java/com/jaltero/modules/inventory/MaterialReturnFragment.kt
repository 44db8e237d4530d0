/*
 * Shows a paged list of material-return tasks and lets the user fill in each line's batch and
 * warehouse before submitting a return. InventoryTaskWorker loads pages with the current filter
 * fields, and delivers them through the bound callback, which fills MaterialReturnAdapter and the
 * tab badge count. Picker activities return results that onActivityResult writes back into the
 * adapter rows by group and child index. The bill dialog collects a comment, then
 * MaterialReturnWorker submits the return and the first page is reloaded. Subclasses can change
 * the task type and the work-in-progress flag through the open hooks.
 */
package com.jaltero.modules.inventory

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.activity.ZXingActivity
import com.jaltero.activity.task.BillDetailActivity
import com.jaltero.bean.Warehouse
import com.jaltero.modules.inventory.adapters.MaterailReturnBillAdapter
import com.jaltero.modules.inventory.adapters.MaterialReturnAdapter
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.view.StockTaskBillDialog
import com.jaltero.modules.inventory.view.StockTaskFragment
import com.jaltero.modules.inventory.view.StockTaskHeaderSearchView
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.modules.inventory.workers.MaterialReturnWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.widgets.LoadingDialog as ProgressDialog
import com.jaltero.widgets.RefreshRecyclerView
import com.jaltero.widgets.popupmenu.PopupMenu
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * 还料入库资料列表
 */
open class MaterialReturnFragment : StockTaskFragment() , MaterialReturnAdapter.OnActionsListener,
    StockTaskHeaderSearchView.OnSearchQueryListener {

    init {
        // Sets the inherited tab number to 4, the same value initView later passes to initDotView
        // for the badge.
        tabNumber = 4
    }

    companion object {
        fun newInstance(): MaterialReturnFragment {
            return MaterialReturnFragment()
        }

        /**
         * Request code for the ZXing scan; onActivityResult hands the scanned content to the
         * search view.
         */
        const val STOCK_QR_SEARCH_REQUEST = 0x05
    }

    private lateinit var mSearchView: StockTaskHeaderSearchView
    /**
     * itemCode, billIds, procedureIds, billNumber and taskType are passed to every getTaskList
     * call in this order. onQuery sets billNumber, and the filter callback sets procedureIds.
     */
    protected var itemCode: String = ""
    protected var billIds: String = ""
    protected var procedureIds: String = ""
    protected var billNumber: String = ""
    /**
     * Subclasses may replace this in setTaskType, which runs before the first load.
     */
    protected var taskType: String = "MATERIAL_RETURN"
    private lateinit var billAdapter: MaterailReturnBillAdapter
    private lateinit var adapter: MaterialReturnAdapter
    private var popupMenu: PopupMenu? = null
    /**
     * The lazy workers need a non-null activity at first use, which here is initData inside
     * onActivityCreated.
     */
    protected val worker: InventoryTaskWorker by lazy { InventoryTaskWorker(activity!!) }
    private val materialReturnWorker: MaterialReturnWorker by lazy { MaterialReturnWorker(activity!!) }
    /**
     * Ignores its flag and reloads from page 0 after a successful return.
     */
    private val purchaseIntoSuccessCallback: (Boolean) -> Unit = { refreshUi() }
    private val progressDialog by lazy { ProgressDialog(context!!) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_purchse_in, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setTaskType must run before initData so the first request uses the subclass task type.
        // initView must run before initData because the load results go to the callback, which
        // uses the adapter created in initView.
        setTaskType()
        initView()
        initData()

    }


    private fun initView() {
        billAdapter = MaterailReturnBillAdapter(context!!)
        view!!.findViewById<CardView>(R.id.btnContainer).visibility = View.GONE
        adapter = MaterialReturnAdapter(context!!)
        adapter.setOnPurchaseInAdapterActionListener(this)

        // The header container is given only as the parent for layout params; attachToRoot is
        // false, so the footer is attached separately by addFooterView.
        val footerView = layoutInflater.inflate(com.jaltero.newcorepro.R.layout.inventory_footer_view, (view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)).getHeaderContainer(), false)
        view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).addFooterView(footerView)
        view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).adapter = adapter
        view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).showfab(false)
        val headerView = view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).getHeaderContainer()
        // The search box lives in the list's header container, and its QR button is hidden.
        mSearchView = StockTaskHeaderSearchView(context, headerView!!)
        mSearchView.setCallBack(this)
        mSearchView.hideQRScan()
        initDotView(4)
    }


    fun initData() {
        // Registers callback so results of every getTaskList call arrive there; onDestroy unbinds
        // it.
        worker.bindMaterail(callback)
        view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)
                .setOnRefresh {
                    // Pull-to-refresh and load-more both use the current filter fields; load-more
                    // passes the page number the list asks for.
                    refreshUi()
                }
                .setOnLoadData { page ->
                    worker.getTaskList(page, itemCode, billIds, billNumber, procedureIds, taskType)
                }
        // Initial load of page 0.
        loadInfoList()

    }


    override fun onToolbarMenuClick(bar: Toolbar) {
        super.onToolbarMenuClick(bar)
        popupMenu?.showEnd(bar)
    }

    override fun onSelectWarehouseBtnClick(groupIndex: Int?, childIndex: Int?) {
        val intent = Intent(activity, SelectWarehouseActivity::class.java)
        intent.putExtra("taskIndex", groupIndex)
        intent.putExtra("childIndex", childIndex)
        intent.putExtra("checkWarehouseBin", true)
        // The result comes back under request code 4, where the row indices are read from the
        // returned Intent.
        startActivityForResult(intent, 4)
    }

    override fun onOperateBtnClick(selectIndex: Int?) {
        showBillDialog(selectIndex)
    }

    override fun onDeleteBtnClick(position: Long) {

    }

    override fun onTipClick(task: CustomTaskBean<Record>) {
        val intent = Intent(activity, BillDetailActivity::class.java)
        val bill = task.task
        // If the task or its bill is null, the extra is null.
        intent.putExtra("billId", bill?.bill?.id)
        startActivity(intent)

    }


    /**
     * Stops quietly on a null or out-of-range index. The progress dialog stays up until the worker
     * replies; success shows a toast and reloads, and failure shows the worker's message.
     */
    private fun materialReturn(comment: String, selectIndex: Int?) {
        if (selectIndex == null) return
        if (adapter.dataList.size <= selectIndex) return
        val item = adapter.dataList[selectIndex]
        progressDialog.show()
        materialReturnWorker.materialReturn(isWip(),item, comment) { result, msg, _ ->
            progressDialog.dismiss()
            if (result) {
                Toast.makeText(context!!, "入库成功", Toast.LENGTH_SHORT).show()
                purchaseIntoSuccessCallback(true)
            } else {
                Toast.makeText(context!!, "$msg", Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun showBillDialog(selectIndex: Int?) {
        if (selectIndex == null) return
        // The bill adapter gets the whole group, and the dialog shows its child count. The
        // dialog's confirm action passes the entered comment on to materialReturn.
        val bean = adapter.dataList[selectIndex]
        billAdapter.setData(bean)
        val builder = StockTaskBillDialog(context!!,billAdapter)
        builder.setData("还料入库清单", bean.childsList.size) {
            materialReturn(it, selectIndex)
        }
        builder.show()

    }

    override fun onSelectBatchBtnClick(groupIndex: Int?, childIndex: Int?, batchId: Long?) {
        val intent = Intent(activity, SelectBatchActivity::class.java)
        intent.putExtra("taskIndex", groupIndex)
        intent.putExtra("childIndex", childIndex)
        intent.putExtra("batchId", batchId)
        intent.putExtra("type", SelectBatchActivity.TYPE_MATERAIL_RETURN)
        // Request code 3; the batch picker is told this is a material-return selection.
        startActivityForResult(intent, 3)
    }


    /**
     * Results are applied by index, so each branch first checks the indices against the current
     * list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2 -> refreshUi()
            3 -> {
                if (resultCode == RESULT_OK && data != null) {
                    val item = data.getParcelableExtra<CustomStockBatchItem>("selectItem")
                    // -1 marks a missing index in the batch result.
                    val taskIndex = data.getIntExtra("taskIndex", -1)
                    val childIndex = data.getIntExtra("childIndex", -1)
                    if (item == null || taskIndex == -1 || childIndex == -1) {
                        return
                    }
                    // The list may have reloaded while the picker was open, so the stored indices
                    // are checked against its current size.
                    if (adapter.dataList.size <= taskIndex) return
                    if (adapter.dataList[taskIndex].childsList.size <= childIndex) return
                    // The chosen batch is stored on the child line, and only that row is
                    // refreshed.
                    adapter.dataList[taskIndex].childsList[childIndex].qualifiedBatch = item
                    adapter.updateBatch(taskIndex, childIndex)
                }
            }
            4 -> {
                if (resultCode == RESULT_OK && data != null) {
                    val item = data.getParcelableExtra<Warehouse>("warehouse")
                    val taskIndex = data.getIntExtra("groupIndex", -1)
                    val childIndex = data.getIntExtra("childIndex", -1)
                    // Only the indices are checked here, so a missing warehouse extra is stored as
                    // null.
                    if (taskIndex == -1 || childIndex == -1) {
                        return
                    }
                    if (adapter.dataList.size <= taskIndex) return
                    if (adapter.dataList[taskIndex].childsList.size <= childIndex) return
                    adapter.dataList[taskIndex].childsList[childIndex].qualifiedWarehouse = item
                    adapter.updateWarehouse(taskIndex, childIndex)
                }
            }
            STOCK_QR_SEARCH_REQUEST -> {
                // This branch does not check resultCode; it only needs a returned Intent.
                if (data == null) return
                val searchContent = data.getStringExtra("content")
                mSearchView.decodeStockTaskCode(searchContent)
            }
        }
    }

    private fun refreshUi() {
        // Shows the full-page progress, so a failure on this load goes to the loading page's retry
        // rather than the Snackbar.
        view!!.findViewById<LoadingPage>(R.id.loading_view).startProgress()
        loadInfoList()
    }

    open fun loadInfoList(){
        // Always requests page 0; the answer comes back through callback.
        worker.getTaskList(0, itemCode, billIds, billNumber, procedureIds, taskType)
    }

    open fun setTaskType() {
    }

    open fun isWip(): Boolean {
        // Sent with each submit to MaterialReturnWorker; subclasses return true for
        // work-in-progress returns.
        return false
    }

    override fun onDestroy() {
        // Any exception from unbinding is swallowed so super.onDestroy still runs.
        try {
            worker.unBind()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }


    /**
     * Any result that arrives after the view is gone is dropped. Page 0 replaces the list; later
     * pages append to it. A full page leaves load-more enabled and a short page ends it: with a
     * page size of 20, receiving 20 rows keeps loading on, while 7 rows stops it.
     */
    val callback: (Boolean, String?, currentPage: Int, data: List<CustomTaskBean<Record>>?, recordMaps: LinkedHashMap<String, UnitMapBean>?, totalSize: Int) -> Unit =
        callback@{ result, msg, currentPage, data, recordMaps, totalSize ->
            hideProgressDialog()
            if (view == null) return@callback
            if (result) {
                view!!.findViewById<LoadingPage>(R.id.loading_view)?.dismiss()
                //如果是第一页，则清除原有数据
                if (currentPage == 0) {
                    adapter.clear()
                }
                if (data != null && data.size >= InventoryTaskWorker.PAGE_SIZE) {
                    view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithSuccess()
                } else {
                    view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithNoMoreData()
                }
                //填充数据
                adapter.addAll(data ?: ArrayList(), recordMaps)
                // The badge shows totalSize and is hidden for zero or a negative count.
                if(totalSize<=0){
                    mDotView?.visibility = View.GONE
                }else{
                    mDotView?.visibility = View.VISIBLE
                    mDotView?.setText(totalSize.toString())
                }

            } else {
                // A visible loading page means a first load or refreshUi, so it shows the failure
                // with a retry. Otherwise the list shows the error with a Snackbar retry. Both
                // paths require a non-null msg on failure.
                if (view!!.findViewById<LoadingPage>(R.id.loading_view)?.visibility == View.VISIBLE) {
                    view!!.findViewById<LoadingPage>(R.id.loading_view)?.fail(msg!!) {
                        view!!.findViewById<LoadingPage>(R.id.loading_view)?.startProgress()
                        loadInfoList()
                    }
                } else {
                    view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithFailed(msg)
                    Snackbar.make(view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)!!, msg!!, Snackbar.LENGTH_LONG)
                            .setAction(com.jaltero.ncui.R.string.click_to_retry) {
                                view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)!!.beginRefreshing()
                                loadInfoList()
                            }.show()
                }
            }
        }

    /**
     * Builds a JSON array holding at most the chosen bin's id: an id of 12 gives "[12]", and no
     * bin gives "[]". That array becomes procedureIds before the list reloads from page 0.
     */
    private var mFilterViewConfirmCallBack: (String?, StockTaskFilterItemBean?, ArrayList<StockTaskFilterItemBean>?) -> Unit = { warehouseId, wareBinBean, batchIds ->
        val items = ArrayList<Long>()
        wareBinBean?.id?.let { items.add(it) }
        procedureIds = Gson().toJson(items, object : TypeToken<MutableList<Long>>() {}.type)
        showProgressDialog()
        refreshUi()
    }

    /**
     * Hands the filter confirmation callback to StockTaskFragment.
     */
    override fun getFilterViewConfirmCallBack(): ((String?, StockTaskFilterItemBean?, ArrayList<StockTaskFilterItemBean>?) -> Unit)? {
        return mFilterViewConfirmCallBack
    }

    override fun onQuery(query: String) {
        // A new query replaces the bill-number filter and restarts from page 0.
        billNumber = query
        refreshUi()
    }

    override fun onScanSearch() {
        val intent = Intent(activity, ZXingActivity::class.java)
        // The result is handled under STOCK_QR_SEARCH_REQUEST.
        startActivityForResult(intent, STOCK_QR_SEARCH_REQUEST)
    }

    override fun onDestroyView() {
        // Fields outlive the view, so the query is cleared and a recreated view starts unfiltered
        // by bill number.
        billNumber = ""
        super.onDestroyView()
    }

}
