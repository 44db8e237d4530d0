/*
 * Shows production stock-in tasks in a paged, pull-to-refresh list and lets the user pick
 * warehouses and batches, search, filter and submit stock-in. After onActivityCreated builds the
 * adapters, initData binds `callback` to productionInWorker and requests page 0. Every reload
 * passes the current procedureIds, orderNumSearchStr and billNumber fields, so filter and search
 * state carries over between pages. Screens started for a result come back through
 * onActivityResult under request codes 2 to 5, which patch one child row or reload the list.
 * Submitting goes showBillDialog → productionIn, then either to a QR confirmation screen or to
 * confirmIn with productionInCallback.
 */
package com.jaltero.modules.inventory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.activity.ZXingActivity
import com.jaltero.activity.task.BillDetailActivity
import com.jaltero.bean.Item
import com.jaltero.bean.Warehouse
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.adapters.MaterailReturnBillAdapter
import com.jaltero.modules.inventory.adapters.ProductionInAdapter
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.modules.inventory.entities.TaskChildBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.view.StockTaskBillDialog
import com.jaltero.modules.inventory.view.StockTaskFragment
import com.jaltero.modules.inventory.view.StockTaskHeaderSearchView
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.modules.inventory.workers.ProductionInWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.RefreshRecyclerView
import com.jaltero.widgets.popupmenu.PopupMenu

import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * The class is open so a subclass can change setAdapterType, initData, loadProductInList and
 * confirmIn; productionIn checks `this is WipInFragment` to tell the QR screen which kind of
 * stock-in it is.
 */
open class ProductionInFragment : StockTaskFragment(), ProductionInAdapter.OnProductionInActionListener, StockTaskHeaderSearchView.OnSearchQueryListener {


    /**
     * Feeds the confirmation dialog, which shows only the children of one task that have a
     * positive qualified quantity.
     */
    private lateinit var billAdapter: MaterailReturnBillAdapter
    private lateinit var mSearchView: StockTaskHeaderSearchView
    private var popupMenu: PopupMenu? = null

    protected lateinit var productionInAdapter: ProductionInAdapter

    /**
     * orderNumSearchStr and billNumber are cleared in onDestroyView; billNumber is set from the
     * header search query.
     */
    private var orderNumSearchStr = ""
    /**
     * JSON array of the ids of the filter items the user left unselected, built in
     * mFilterViewConfirmCallBack, e.g. "[3,7]"; an empty string until a filter is confirmed.
     */
    private var procedureIds = ""
    private var billNumber = ""
    /**
     * Replaced on every successful load and passed to the list adapter, the bill dialog adapter
     * and the QR confirmation screen.
     */
    private var unitMap: LinkedHashMap<String, UnitMapBean> = LinkedHashMap()

    /**
     * Both workers are created lazily with context!!, so the first access needs the fragment to be
     * attached.
     */
    private val worker by lazy { InventoryTaskWorker(context!!) }
    protected val productionInWorker by lazy { ProductionInWorker(context!!) }

    /**
     * tabNumber is inherited from StockTaskFragment.
     */
    init {
        tabNumber = 2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_production_in, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initEvent()
        initData()
    }

    /**
     * Receives every list result from productionInWorker, both first loads and later pages. On
     * success, page 0 replaces the rows and later pages append to them. On failure, the retry
     * reloads the same page with the current filter fields.
     */
    val callback: (Boolean, String?, Int, List<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?, Int) -> Unit = callback@{ isSuccess, errorMessage, page, dataList, unitMap, count ->
        hideProgressDialog()
        // Results can arrive after the view is destroyed; every branch below needs the view.
        if (view == null) return@callback
        if (isSuccess) {

            val loadingPage: LoadingPage? = view!!.findViewById<LoadingPage>(R.id.loading_view)
            loadingPage?.dismiss()

            // A null unit map becomes an empty map, so the adapters never receive null.
            this.unitMap = unitMap ?: LinkedHashMap()
            if (page == 0) {
                productionInAdapter.clear()
            }
            // A full page suggests more data. With a PAGE_SIZE of 20, a page of 20 rows keeps
            // load-more enabled, while 12 rows or a null list ends it.
            if (dataList != null && dataList.size >= ProductionInWorker.PAGE_SIZE) {
                view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithSuccess()
            } else {
                view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithNoMoreData()
            }
            productionInAdapter.addAll(dataList
                    ?: ArrayList(), unitMap)
            // count sets the badge: zero or less hides it, and 4 shows "4".
            if (count <= 0) {
                mDotView?.visibility = View.GONE
            } else {
                mDotView?.visibility = View.VISIBLE
                mDotView?.text = "$count"
            }
        } else {
            val loadingPage: LoadingPage? = view!!.findViewById<LoadingPage>(R.id.loading_view)
            // A visible loading page means nothing has been shown yet, so the failure is shown
            // full-screen. Otherwise the list keeps its rows and a snackbar offers a retry.
            if (loadingPage != null && loadingPage.visibility == View.VISIBLE) {
                view!!.findViewById<LoadingPage>(R.id.loading_view)?.fail(errorMessage!!, {
                    view!!.findViewById<LoadingPage>(R.id.loading_view).startProgress()
                    loadProductInList(page, procedureIds, orderNumSearchStr, billNumber)
                })
            } else {
                view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithFailed(errorMessage)
                Snackbar.make(view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)!!, errorMessage!!, Snackbar.LENGTH_LONG)
                        .setAction(com.jaltero.ncui.R.string.click_to_retry) {
                            view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.beginRefreshing()
                            loadProductInList(page, procedureIds, orderNumSearchStr, billNumber)
                        }
                        .show()
            }
        }
    }

    /**
     * The adapters must exist before setAdapterType runs, because it configures
     * productionInAdapter. The search view is placed in the recycler's header container and
     * reports back through onQuery and onScanSearch.
     */
    private fun initView() {
        billAdapter = MaterailReturnBillAdapter(context!!, taskType = "PRODUCTION")
        productionInAdapter = ProductionInAdapter(activity!!)
        setAdapterType()

        view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)
                .adapter = productionInAdapter

        mSearchView = StockTaskHeaderSearchView(context, view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).getHeaderContainer())
        mSearchView.setCallBack(this)

        initDotView(2)
    }

    /**
     * The hook subclasses override to choose a different INTYPE; this class uses PRODUCT.
     */
    open fun setAdapterType() {
        productionInAdapter.setAdapterType(INTYPE.PRODUCT)
    }

    private fun initEvent() {
        productionInAdapter.setOnAdapterActionListener(this)
    }

    /**
     * The callback is bound before the first request so that its result is delivered.
     * Pull-to-refresh always reloads page 0, and load-more passes the page number from the
     * recycler.
     */
    open fun initData() {
        productionInWorker.bind(callback)

        view!!.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)
                .setOnRefresh({ loadProductInList(0, procedureIds, orderNumSearchStr, billNumber) })
                .setOnLoadData({ page -> loadProductInList(page, procedureIds, orderNumSearchStr, billNumber) })

        loadProductInList(0, procedureIds, orderNumSearchStr, billNumber)
    }

    /**
     * Uses its parameters rather than the fields; every caller in this class passes the current
     * field values.
     */
    open fun loadProductInList(page: Int, procedureIds: String, orderNumSearchStr: String, billNumber: String) {
        productionInWorker.getProductionInList(page, procedureIds, orderNumSearchStr, billNumber)
    }

    override fun onToolbarMenuClick(bar: Toolbar) {
        super.onToolbarMenuClick(bar)
        if (popupMenu != null) {
            popupMenu!!.showEnd(bar)
        }
    }

    /**
     * Unbinds both workers so that no callbacks arrive after the fragment is gone, then calls
     * super.
     */
    override fun onDestroy() {

        worker?.unBind()
        productionInWorker?.unBind()

        super.onDestroy()
    }

    /**
     * Code 2 comes back from the QR confirmation screen and reloads page 0 whatever the result.
     * Code 3 returns a batch, 4 returns a warehouse and STOCK_QR_SEARCH_REQUEST returns scanned
     * text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            2 -> loadProductInList(0, procedureIds, orderNumSearchStr, billNumber)
            3 -> if (resultCode == Activity.RESULT_OK && data != null) {
                var selectItem = data.getParcelableExtra<CustomStockBatchItem>("selectItem")
                var taskIndex = data.getIntExtra("taskIndex", -1)
                var childIndex = data.getIntExtra("childIndex", -1)
                // -1 is the default when the result has no index, and such a result is ignored.
                if (taskIndex != -1 && childIndex != -1) {
                    //因为生产入库可能会有过滤掉的，index有可能超出兑现
                    if (productionInAdapter.dataList.size <= taskIndex) return
                    //如果传过来的子任务id在现在的列表对应订单下不存在
                    if (productionInAdapter.dataList[taskIndex].childsList.size <= childIndex) return
                    // updateBatch is given the same indices, so only the matching row is
                    // refreshed.
                    productionInAdapter.dataList[taskIndex].childsList[childIndex].batchItem = selectItem
                    productionInAdapter.updateBatch(taskIndex, childIndex)
                }
            }
            4 -> if (resultCode == Activity.RESULT_OK && data != null) {
                var warehouse = data.getParcelableExtra<Warehouse>("warehouse")
                var groupIndex = data.getIntExtra("groupIndex", -1)
                var childIndex = data.getIntExtra("childIndex", -1)
                if (groupIndex != -1 && childIndex != -1) {
                    //因为生产入库可能会有过滤掉的，index有可能超出兑现
                    if (productionInAdapter.dataList.size <= groupIndex) return
                    //如果传过来的子任务id在现在的列表对应订单下不存在
                    if (productionInAdapter.dataList[groupIndex].childsList.size <= childIndex) return
                    productionInAdapter.dataList[groupIndex].childsList[childIndex].qualifiedWarehouse = warehouse
                    productionInAdapter.updateWarehouse(groupIndex, childIndex)
                }
            }
            // data is null when the scan is cancelled; the possibly null content is passed to
            // decodeStockTaskCode unchanged.
            STOCK_QR_SEARCH_REQUEST -> {
                var s = data?.getStringExtra("content")
                mSearchView.decodeStockTaskCode(s)
            }
        }
    }

    /**
     * Opens warehouse selection under request 4 with taskType 5 and bin checking on;
     * onActivityResult reads the reply's indices as groupIndex and childIndex.
     */
    override fun onSelectWarehouseBtnClick(groupIndex: Int?, childIndex: Int?) {
        val intent = Intent(activity, SelectWarehouseActivity::class.java)
        intent.putExtra("taskIndex", groupIndex)
        intent.putExtra("taskType", 5)
        intent.putExtra("childIndex", childIndex)
        intent.putExtra("checkWarehouseBin", true)
        startActivityForResult(intent, 4)
    }

    /**
     * Opens batch selection under request 3; the indices come back with the result so that the
     * chosen batch lands on the same child.
     */
    override fun onSelectBatchBtnClick(groupIndex: Int?, childIndex: Int?) {
        val intent = Intent(activity, SelectBatchActivity::class.java)
        intent.putExtra("taskIndex", groupIndex)
        intent.putExtra("childIndex", childIndex)
        startActivityForResult(intent, 3)
    }

    /**
     * A null billId does nothing.
     */
    override fun onTipClick(billId: Long?) {
        if (billId != null) {
            val intent = Intent(context, BillDetailActivity::class.java)
            intent.putExtra("billId", billId)
            startActivity(intent)
        }
    }

    /**
     * childIndex is not used; the whole task at groupIndex is submitted.
     */
    override fun onProductInBtnClick(groupIndex: Int?, childIndex: Int?) {
        showBillDialog(groupIndex)
    }

    /**
     * Opens the job-booking detail for the task's processingId and exectionId.
     */
    override fun onProcedureDetailClick(groupIndex: Int?) {

        if (groupIndex != null) {
            val bean = productionInAdapter.dataList[groupIndex]
            val intent = Intent(activity, InventoryJobBookingDetailActivity::class.java)
            intent.putExtra("id", bean.task?.processingId)
            intent.putExtra("exectionId", bean.task?.exectionId)
            startActivity(intent)
        }
    }

    /**
     * Ignores null or out-of-range indices. When scan confirmation is configured and both the task
     * and its first child have type 0, the dialog is skipped and productionIn is called with an
     * empty comment, which leads to the QR screen. Otherwise only the children with a qualified
     * quantity above zero are listed; children with 5, 0 and null keep only the first.
     */
    private fun showBillDialog(groupIndex: Int?) {

        if (groupIndex != null) {
            if (productionInAdapter.dataList.size > groupIndex) {

                val bean = productionInAdapter.dataList[groupIndex]

                //要求扫码确认的话
                if (SystemConfigHelper.productionInventoryConfirm) {
                    val isServerBatch = bean.task?.type == 0
                    if (isServerBatch) {
                        if (bean.childsList.isNotEmpty()) {
                            val isServerRecord = bean.childsList[0].soreData?.type == 0
                            if (isServerRecord) {
                                productionIn("", groupIndex)
                                return
                            }
                        }
                    }
                }


                var list = bean.childsList.filter {
                    // A null quantity counts as 0.0, so that child is left out.
                    val quantity = it.qualifiedQuantity?.toDouble() ?: 0.0
                    quantity > 0
                }

                if (list.isEmpty()) {
                    ToastUtil.show(context, "产品不能为空")
                    return
                }

                // A temporary bean holds the filtered children for display only. productionIn
                // takes the full task from dataList by index.
                val beanTemp = CustomTaskBean<Record>()
                beanTemp.childsList = list.toMutableList()
                beanTemp.task = bean.task

                billAdapter.unitMap = unitMap
                billAdapter.setData(beanTemp)

                val billDialog = StockTaskBillDialog(context!!, billAdapter)

                // The dialog shows the title and the number of listed children, and its confirm
                // action passes the entered comment to productionIn.
                billDialog.setData("生产入库清单", beanTemp.childsList.size) { comment ->
                    productionIn(comment, groupIndex)
                }

                billDialog.show()
            }
        }
    }

    /**
     * On success, shows a toast and reloads page 0 so the submitted task's new state is displayed.
     * On failure, only the error message is shown.
     */
    private val productionInCallback: (Boolean, String?, Any?) -> Unit = { isSuccess, errorMessage, data ->
        hideProgressDialog()
        if (isSuccess) {
            Toast.makeText(context!!, "入库成功", Toast.LENGTH_SHORT).show()
            loadProductInList(0, procedureIds, orderNumSearchStr, billNumber)
        } else {
            Toast.makeText(context!!, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs the same type-0 check as showBillDialog. In that case the task is not submitted here:
     * it is serialized with Gson as a one-element list, together with unitMap, and sent to the QR
     * screen under request 2, so returning reloads the list. Any other task is submitted directly
     * through confirmIn.
     */
    private fun productionIn(comment: String, groupIndex: Int) {
        val bean = productionInAdapter.dataList[groupIndex]
        //要求扫码确认的话
        if (SystemConfigHelper.productionInventoryConfirm) {
            val isServerBatch = bean.task?.type == 0
            if (isServerBatch) {
                if (bean.childsList.isNotEmpty()) {
                    val isServerRecord = bean.childsList[0].soreData?.type == 0
                    if (isServerRecord) {
                        //在确认的时候，要扫码确认
                        val emptBatchList = bean.childsList.filter { it.batchItem == null }
                        // Batches are required only when both inventory batches and customized
                        // batch numbers are turned on; then every child needs a batchItem.
                        if (SystemConfigHelper.useInventoryBatch && SystemConfigHelper.customerizedBatchNumber && !emptBatchList.isEmpty()) {
                            ToastUtil.show(context, "存在未选择批次的任务")
                            return
                        }
                        val tempList = mutableListOf<CustomTaskBean<Record>>()
                        tempList.add(bean)
                        val selectedTaskJson = Gson().toJson(tempList, object : TypeToken<MutableList<CustomTaskBean<Record>>>() {}.type)
                        val unitJson = Gson().toJson(unitMap, object : TypeToken<LinkedHashMap<String, UnitMapBean>>() {}.type)
                        val intent = Intent(activity, InventoryBatchQRActivity::class.java)
                        intent.putExtra("selectedTaskJson", selectedTaskJson)
                        intent.putExtra("unitJson", unitJson)
                        intent.putExtra("type", InventoryBatchQRActivity.QUALIFIED_STOCK_IN)
                        intent.putExtra("isWip", this is WipInFragment)
                        startActivityForResult(intent, 2)
                        return
                    }
                }
            }
        }
        showProgressDialog()
        confirmIn(bean, comment, false, null, null, productionInCallback)
    }

    /**
     * The hook subclasses override to use another submit call. This version passes the task,
     * comment and callback to productionInNew, with the batch flag fixed to false and the two Void
     * slots to null.
     */
    open fun confirmIn(taskBean: CustomTaskBean<Record>, comment: String, isUseBatch: Boolean, failedComment: Void?, posFailed: Void?, productionInCallback: (Boolean, String?, Any?) -> Unit) {
        productionInWorker.productionInNew(taskBean, comment, false, null, null, productionInCallback)
    }

    /**
     * Builds an Item from the child's record item, field by field, with a null at each missing
     * level, and uses the child's qualifiedWarehouse as the default warehouse.
     */
    private fun changeToItem(childBean: TaskChildBean<Record>): Item {
        val item = Item()
        item.id = childBean.soreData?.item?.id
        item.name = childBean.soreData?.item?.name
        item.code = childBean.soreData?.item?.code
        item.inventory = childBean.soreData?.item?.inventory
        item.unit = childBean.soreData?.item?.unit
        item.category = childBean.soreData?.item?.category
        item.imageUrl = childBean.soreData?.item?.imageUrl
        item.attributes = childBean.soreData?.item?.attributes
        item.defaultWarehouse = childBean.qualifiedWarehouse
        return item
    }

    /**
     * Gives the base class the callback it runs when the filter view is confirmed.
     */
    override fun getFilterViewConfirmCallBack(): ((String, StockTaskFilterItemBean, ArrayList<StockTaskFilterItemBean>?) -> Unit)? {
        return mFilterViewConfirmCallBack
    }

    /**
     * Only the unselected items matter; the keyword and the selected item are ignored. Items with
     * a null id are skipped, and a null list produces "[]". Each confirmation reloads page 0.
     */
    private var mFilterViewConfirmCallBack: (keyWord: String?, selectedItem: StockTaskFilterItemBean?, unSelectedItems: ArrayList<StockTaskFilterItemBean>?) -> Unit =
        { word, item, list ->
            var processList = ArrayList<Long>()
            list?.forEach {
                it.id?.let { it1 -> processList.add(it1) }
            }
            procedureIds = Gson().toJson(processList, object : TypeToken<MutableList<Long>>() {}.type)
            loadProductInList(0, procedureIds, orderNumSearchStr, billNumber)
        }

    /**
     * The progress dialog is hidden by `callback` when the result arrives.
     */
    override fun onQuery(query: String) {
        billNumber = query
        showProgressDialog()
        loadProductInList(0, procedureIds, orderNumSearchStr, billNumber)
    }

    /**
     * The scanned text comes back under STOCK_QR_SEARCH_REQUEST and is decoded by the header
     * search view.
     */
    override fun onScanSearch() {
        val intent = Intent(activity, ZXingActivity::class.java)
        startActivityForResult(intent, STOCK_QR_SEARCH_REQUEST)
    }

    /**
     * The list adapter mode chosen in setAdapterType.
     */
    enum class INTYPE {
        PRODUCT, WIP
    }

    /**
     * Clears the search strings when the view is destroyed; procedureIds is kept.
     */
    override fun onDestroyView() {
        orderNumSearchStr = ""
        billNumber = ""
        super.onDestroyView()
    }

    companion object {

        /**
         * Request code 5, kept apart from codes 2, 3 and 4 in onActivityResult.
         */
        const val STOCK_QR_SEARCH_REQUEST = 5

        fun newInstance(): ProductionInFragment {
            return ProductionInFragment()
        }
    }

}
