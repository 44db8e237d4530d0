/*
 * Shows purchase-receiving tasks in one of two modes: one row per order, or tasks grouped by
 * product. The mode is held in currentDataType. Every page load goes through PurchaseIntoWorker,
 * and every result arrives in normalCb, which fills the adapter for the current mode. The
 * warehouse list loads first; its callback picks the quality-check warehouse and then asks for the
 * first page. Adapter actions either open child activities, whose results onActivityResult writes
 * back into adapter rows by request code (2–5), or check the selected rows and submit them through
 * a bill dialog. The order-number query and the supplier filter are passed to every load, and each
 * refresh restarts at page 0.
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
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.activity.ZXingActivity
import com.jaltero.activity.stocktask.PurchaseDetailActivity
import com.jaltero.bean.Item
import com.jaltero.bean.Warehouse
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.adapters.MaterailReturnBillAdapter
import com.jaltero.modules.inventory.adapters.PurchaseInAdapter
import com.jaltero.modules.inventory.adapters.PurchaseInPolyBillAdapter
import com.jaltero.modules.inventory.adapters.PurchaseIntoProductionAdapter
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.modules.inventory.entities.TaskChildBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.interfaces.OnPurchaseInAdapterActionListener
import com.jaltero.modules.inventory.view.StockTaskBillDialog
import com.jaltero.modules.inventory.view.StockTaskFragment
import com.jaltero.modules.inventory.view.StockTaskHeaderSearchView
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.modules.inventory.workers.PurchaseIntoWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.RefreshRecyclerView
import com.jaltero.widgets.popupmenu.PopupMenu

import java.math.BigDecimal

class PurchaseIntoFragment : StockTaskFragment(), OnPurchaseInAdapterActionListener, StockTaskHeaderSearchView.OnSearchQueryListener {
    /**
     * Used only to load warehouses and to unbind in onDestroy; task pages come from
     * purchaseIntoWorker.
     */
    private lateinit var worker: InventoryTaskWorker
    private lateinit var purchaseIntoWorker: PurchaseIntoWorker
    /**
     * Adapter for TYPE_NORMAL (one row per order); its dataList is indexed by the groupIndex that
     * adapter callbacks report.
     */
    private lateinit var noProductionAdapter: PurchaseInAdapter
    /**
     * Adapter for the grouped mode; it receives btBatchStock in initView.
     */
    private lateinit var productionAdapter: PurchaseIntoProductionAdapter
    /**
     * Used by the single-order bill dialog; polyBillAdapter is used by the grouped batch dialog.
     */
    private lateinit var billAdapter: MaterailReturnBillAdapter
    /**
     * First warehouse with warehouse_type 3, or null if there is none; it is pushed into the
     * active adapter on every successful page.
     */
    private var mQcWarehouse: Warehouse? = null
    private lateinit var mSearchView: StockTaskHeaderSearchView
    /**
     * Replaced by each successful page result; purchaseTaskIn serializes it to JSON for the batch
     * QR activity.
     */
    private var mUnitMap: LinkedHashMap<String, UnitMapBean>? = null
    /**
     * Only TYPE_NORMAL is tested directly; every branch treats any other value as the grouped
     * mode.
     */
    private var currentDataType = 0 //0 普通采购单，1 按产品分组
    private lateinit var polyBillAdapter: PurchaseInPolyBillAdapter
    private var popupMenu: PopupMenu? = null

    /**
     * Set by onQuery and cleared in onDestroyView; every loadData and loadDataGroupByItem call
     * receives it.
     */
    private var orderNumSearchStr: String = ""
    /**
     * Either empty or the chosen supplier id in square brackets, built in
     * mFilterViewConfirmCallBack.
     */
    private var supplierSearchStr: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_purchse_in, container, false)
    }

    /**
     * initView must run before initData, because the callbacks bound there write into the adapters
     * it creates. initEvent only registers click handlers that later use purchaseIntoWorker, which
     * initData sets.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        initEvent()
    }

    /**
     * Creates all four adapters up front so that switching modes only swaps the adapter on the
     * list.
     */
    private fun initView() {
        billAdapter = MaterailReturnBillAdapter(context!!, taskType = "PURCHASE")
        polyBillAdapter = PurchaseInPolyBillAdapter(context!!)
        noProductionAdapter = PurchaseInAdapter(activity!!)
        noProductionAdapter.setOnPurchaseInAdapterActionListener(this)
        val btBatchStock = requireView().findViewById<Button>(R.id.btBatchStock)
        productionAdapter = PurchaseIntoProductionAdapter(activity!!, btBatchStock)
        productionAdapter.setOnPurchaseInAdapterActionListener(this)

        // The footer is inflated without being attached, then added once as the list footer.
        val footerView = layoutInflater.inflate(R.layout.inventory_footer_view, requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).getHeaderContainer(), false)
        requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).addFooterView(footerView)
        // Starts with the per-order adapter, matching the initial currentDataType of 0.
        requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).adapter = noProductionAdapter
        requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).showfab(false)
        val headerContainer = requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).getHeaderContainer()
        // The search header lives in the list's header container and reports queries to onQuery
        // through setCallBack.
        mSearchView = StockTaskHeaderSearchView(context, headerContainer)
        mSearchView.setCallBack(this)
        mSearchView.hideQRScan()
        initDotView(1)
    }

    /**
     * Each mode button sets currentDataType before swapping the adapter and asking for page 0.
     * That order ensures normalCb sends the arriving page to the adapter now on screen.
     */
    private fun initEvent() {
        val btShowProduction = requireView()?.findViewById<Button?>(R.id.btShowProduction)
        btShowProduction?.setOnClickListener {
            requireView().findViewById<LoadingPage>(R.id.loading_view).startProgress()
            currentDataType = TYPE_PRODUCT
            requireView().findViewById<Button>(R.id.btShowProduction).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.noProductionContainer).visibility = View.VISIBLE
            requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).adapter = productionAdapter
            requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).beginRefreshing()
            // Grouped load from page 0 with the current query and supplier filter.
            purchaseIntoWorker.loadDataGroupByItem(0, orderNumSearchStr, supplierSearchStr)
        }

        val btNoProduction = requireView().findViewById<Button>(R.id.btNoproduction)
        btNoProduction.setOnClickListener {
            requireView().findViewById<LoadingPage>(R.id.loading_view).startProgress()
            currentDataType = TYPE_NORMAL
            requireView().findViewById<Button>(R.id.btShowProduction).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.noProductionContainer).visibility = View.GONE
            requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).adapter = noProductionAdapter
            requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).beginRefreshing()
            purchaseIntoWorker.loadData(0, orderNumSearchStr, supplierSearchStr)
        }
    }

    /**
     * Binds normalCb as the single receiver of page results and wires pull-to-refresh and
     * load-more. It defers the first list load until the warehouses arrive.
     */
    fun initData() {
        currentDataType = 0
        worker = InventoryTaskWorker(context!!)
        purchaseIntoWorker = PurchaseIntoWorker(context!!)
        purchaseIntoWorker.bind(normalCb)
        // Pull-to-refresh restarts from page 0. Load-more passes the page number it supplies to
        // the loader for the current mode.
        requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).setOnRefresh {
            refreshUi()
        }.setOnLoadData {
            if (currentDataType == TYPE_NORMAL) {
                purchaseIntoWorker.loadData(it, orderNumSearchStr, supplierSearchStr)
            } else {
                purchaseIntoWorker.loadDataGroupByItem(it, orderNumSearchStr, supplierSearchStr)
            }
        }
        // The first task page is requested from warehouseCallback, not here, so mQcWarehouse is
        // already set when the first page reaches an adapter.
        worker.loadWareHouse(2, warehouseCallback)
    }

    override fun onToolbarMenuClick(bar: Toolbar) {
        super.onToolbarMenuClick(bar)
        popupMenu?.showEnd(bar)
    }

    /**
     * Passes no groupIndex. In TYPE_NORMAL, showBillDialog therefore returns at once; only the
     * grouped branch uses the task list.
     */
    override fun onOperateBtnClick(task: List<CustomTaskBean<Record>>) {
        showBillDialog(null, task)
    }

    /**
     * A successful delete reloads page 0 of the current mode; a failure shows the worker's
     * message.
     */
    override fun onDeleteBtnClick(batchId: Long) {
        showProgressDialog()
        purchaseIntoWorker.deleteProcurementOrderTask(batchId) { isSuccess: Boolean, msg: String?, _: Any? ->
            hideProgressDialog()
            if (isSuccess) {
                refreshUi()
            } else {
                ToastUtil.show(context, msg)
            }
        }
    }

    /**
     * Opens the order detail screen with the id and title as extras.
     */
    override fun onTipClick(orderId: Long?, title: String?) {
        val intent = Intent(activity, PurchaseDetailActivity::class.java)
        intent.putExtra("orderId", orderId)
        intent.putExtra("title", title)
        startActivity(intent)
    }

    /**
     * A null selection returns silently, while an empty one shows a toast. Only a non-empty list
     * reaches batchStorage.
     */
    private fun batchPurchaseTaskIn(comment: String, selectTasks: List<CustomTaskBean<Record>>?) {
        if (selectTasks == null) {
            return
        }
        if (selectTasks.isEmpty()) {
            Toast.makeText(context!!, getString(R.string.product_not_changed), Toast.LENGTH_SHORT).show()
            return
        }
        showProgressDialog()
        // On success the list is reloaded from page 0 through purchaseIntoSuccessCallback.
        purchaseIntoWorker.batchStorage(comment, selectTasks.toMutableList()) { isSuccess: Boolean, msg: String?, _: Any? ->
            hideProgressDialog()
            if (isSuccess) {
                Toast.makeText(context!!, "入库成功", Toast.LENGTH_SHORT).show()
                purchaseIntoSuccessCallback(true)
            } else {
                Toast.makeText(context!!, "$msg", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * When purchaseRecevingConfirm is on, the task is handed to InventoryBatchQRActivity instead
     * of being stored here. Otherwise it is submitted directly with the comment from the bill
     * dialog.
     */
    private fun purchaseTaskIn(comment: String, taskBean: CustomTaskBean<Record>) {
        if (SystemConfigHelper.purchaseRecevingConfirm) {
            // Finds the first child that has no batch chosen. It only blocks when inventory
            // batches and customised batch numbers are both enabled.
            val batchItem = taskBean.childsList.find {
                it.batchItem == null
            }
            if (SystemConfigHelper.useInventoryBatch && SystemConfigHelper.customerizedBatchNumber && batchItem != null) {
                ToastUtil.show(context, "存在未选择批次的任务")
                return
            }
            val selectTasks = mutableListOf<CustomTaskBean<Record>>()
            selectTasks.add(taskBean)
            // TypeToken keeps the generic element types so the receiving activity can rebuild the
            // list and map from JSON.
            val changeTaskList = Gson().toJson(selectTasks, object : TypeToken<MutableList<CustomTaskBean<Record>>>() {}.type)
            val changeUnitMap = Gson().toJson(mUnitMap, object : TypeToken<LinkedHashMap<String, UnitMapBean>>() {}.type)
            val intent = InventoryBatchQRActivity.newIntent(context!!, changeTaskList,
                    changeUnitMap, InventoryBatchQRActivity.PURCHASE_IN, false)

            // Request code 2; onActivityResult refreshes the list for this code whatever the
            // result code is.
            startActivityForResult(intent, 2)
        } else {
            showProgressDialog()
            // The two null arguments are passed exactly as here; only the task and the comment
            // carry data.
            purchaseIntoWorker.purchaseIntoNew(taskBean, null, comment, null) { isSuccess, msg, _ ->
                hideProgressDialog()
                if (isSuccess) {
                    Toast.makeText(context!!, "入库成功", Toast.LENGTH_SHORT).show()
                    purchaseIntoSuccessCallback(true)
                } else {
                    Toast.makeText(context!!, "${msg}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Every caller here passes true, which reloads page 0 of the current mode just as refreshUi
     * does. False only shows a failure toast.
     */
    private val purchaseIntoSuccessCallback = { res: Boolean ->
        if (res) {
            if (currentDataType == TYPE_NORMAL) {
                purchaseIntoWorker.loadData(0, orderNumSearchStr, supplierSearchStr)
            } else {
                purchaseIntoWorker.loadDataGroupByItem(0, orderNumSearchStr, supplierSearchStr)
            }
        } else {
            ToastUtil.show(context, "入库失败，请稍后再试")
        }
    }

    private var warehouseList: List<Warehouse> = listOf()
    /**
     * Ignores the success flag, so a failed or null result leaves an empty list and a null QC
     * warehouse. It always loads the per-order list, which matches the mode set in initData.
     */
    private val warehouseCallback = { _: Boolean, _: String?, mWarehouseList: List<Warehouse>? ->
        warehouseList = mWarehouseList ?: listOf()
        mQcWarehouse = warehouseList.find { it.warehouse_type == 3 }
        purchaseIntoWorker.loadData(0, orderNumSearchStr, supplierSearchStr)
    }


    /**
     * The first and third arguments are ignored. For example, a supplier with id 42 gives the
     * filter "[42]", and no supplier clears it; the list then reloads from page 0.
     */
    private var mFilterViewConfirmCallBack = { _: String?, supplier: StockTaskFilterItemBean?, _: ArrayList<StockTaskFilterItemBean>? ->
        supplierSearchStr = if (supplier == null) {
            ""
        } else {
            "[${supplier.id}]"
        }
        refreshUi()
    }


    /**
     * Receives every page. Page 0 clears the target adapter before appending. A result with fewer
     * than PAGE_SIZE items (a null list counts as 0) ends load-more; a full page keeps it enabled.
     */
    private val normalCb = { isSuccess: Boolean,
                             msg: String?,
                             currentPage: Int,
                             list: List<CustomTaskBean<Record>>?,
                             unitMap: LinkedHashMap<String, UnitMapBean>?,
                             dotCount: Int ->
        if (isSuccess) {
            requireView()?.findViewById<LoadingPage>(R.id.loading_view)?.dismiss()
            // The mode is read when the result arrives, not when the request was made.
            if (currentDataType == TYPE_NORMAL) {
                if (currentPage == 0) {
                    noProductionAdapter.clear()
                }
                if (list?.size ?: 0 >= PurchaseIntoWorker.PAGE_SIZE) {
                    requireView()?.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithSuccess()
                } else {
                    requireView()?.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithNoMoreData()
                }
                noProductionAdapter.setMQcWarehouse(mQcWarehouse)
                mUnitMap = unitMap
                noProductionAdapter.addAll(list ?: arrayListOf(), unitMap)
            } else {
                if (currentPage == 0) {
                    productionAdapter.clear()
                }
                if (list?.size ?: 0 >= PurchaseIntoWorker.PAGE_SIZE) {
                    requireView()?.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithSuccess()
                } else {
                    requireView()?.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithNoMoreData()
                }
                productionAdapter.setMQcWarehouse(mQcWarehouse)
                mUnitMap = unitMap
                productionAdapter.addAll(list ?: arrayListOf(), unitMap)
            }
            // The badge is hidden for zero or negative counts; otherwise it shows the count sent
            // with the page.
            if (dotCount <= 0) {
                mDotView?.visibility = View.GONE
            } else {
                mDotView?.visibility = View.VISIBLE
                mDotView?.text = dotCount.toString()
            }
        } else {
            // If the full-screen loading page is still visible (first load or mode switch), it
            // shows the error and retries the same page. Otherwise the list ends refreshing with a
            // failure, and a Snackbar offers a retry from page 0.
            val loadingView = requireView()?.findViewById<LoadingPage>(R.id.loading_view)
            if (loadingView?.visibility == View.VISIBLE) {
                loadingView.fail(msg!!) {
                    requireView()?.findViewById<LoadingPage>(R.id.loading_view)?.startProgress()
                    if (currentDataType == TYPE_NORMAL) {
                        purchaseIntoWorker.loadData(currentPage, orderNumSearchStr, supplierSearchStr)
                    } else {
                        purchaseIntoWorker.loadDataGroupByItem(currentPage, orderNumSearchStr, supplierSearchStr)
                    }
                }
            } else {
                requireView()?.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.endRefreshingWithFailed(msg)
                Snackbar.make(requireView().findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)!!, msg!!, Snackbar.LENGTH_LONG)
                        .setAction(com.jaltero.ncui.R.string.click_to_retry) {
                            requireView()?.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)?.beginRefreshing()
                            if (currentDataType == TYPE_NORMAL) {
                                purchaseIntoWorker.loadData(0, orderNumSearchStr, supplierSearchStr)
                            } else {
                                purchaseIntoWorker.loadDataGroupByItem(0, orderNumSearchStr, supplierSearchStr)
                            }
                        }.show()
            }
        }
    }

    /**
     * Copies the item fields from the child's soreData; a missing soreData or item leaves them
     * null. defaultWarehouse takes the child's chosen qualified warehouse.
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
     * In TYPE_NORMAL it builds one task from the order at groupIndex. In the grouped mode it
     * builds one task per entry of tasks. In both cases it checks warehouse and batch choices
     * before showing a bill dialog.
     */
    private fun showBillDialog(groupIndex: Int?, tasks: List<CustomTaskBean<Record>>? = null) {
        if (currentDataType == TYPE_NORMAL) {
            if (groupIndex == null) {
                return
            }
            // The index can be stale after a reload, so an out-of-range groupIndex is ignored.
            if (noProductionAdapter.dataList.size <= groupIndex) {
                return
            }
            val dataTask = noProductionAdapter.dataList.get(groupIndex)
            // A fresh task that receives only the children with a positive qualified quantity. For
            // example, children with quantities 5, 0 and null keep only the first.
            var taskBean: CustomTaskBean<Record>? = CustomTaskBean()
            taskBean?.task = dataTask.task
            // The return inside this inline forEach leaves showBillDialog. Any child without a
            // warehouse, or without a required batch, aborts the whole dialog, even a child whose
            // quantity would be filtered out.
            dataTask.childsList.forEach {
                if (it.qualifiedWarehouse == null) {
                    ToastUtil.show(context, "存在未选择仓库的任务")
                    return
                }
                if (SystemConfigHelper.useInventoryBatch && SystemConfigHelper.customerizedBatchNumber && it.batchItem == null) {
                    ToastUtil.show(context, "存在未选择批次的任务")
                    return
                }
                if ((it.qualifiedQuantity ?: BigDecimal.ZERO) > BigDecimal.ZERO) {
                    taskBean?.childsList?.add(it)
                }
            }
            if (taskBean?.childsList?.isEmpty() == true) {
                ToastUtil.show(context, "产品不能为空")
                return
            }
            // In confirm mode no bill dialog is shown, and purchaseTaskIn gets an empty comment.
            if (SystemConfigHelper.purchaseRecevingConfirm) {
                purchaseTaskIn("", taskBean!!)
            } else {
                if (noProductionAdapter.dataList.size <= groupIndex) {
                    return
                }
                billAdapter.setData(taskBean!!)
                val dialog = StockTaskBillDialog(context!!, billAdapter)
                // The dialog supplies the comment the user entered as it.
                dialog.setData("采购入库清单", taskBean.childsList.size) {
                    purchaseTaskIn(it, taskBean!!)
                }
                dialog.show()
            }
        } else {
            // Only the first child of each grouped task is checked and submitted. A task with no
            // children is skipped, and one with a non-positive quantity is left out of taskList.
            val taskList: ArrayList<CustomTaskBean<Record>> = arrayListOf()
            tasks?.forEach {
                var taskBean: CustomTaskBean<Record>? = CustomTaskBean()
                if (it.childsList.isNotEmpty()) {
                    val childBean = it.childsList[0]
                    if (childBean.qualifiedWarehouse == null) {
                        ToastUtil.show(context, "存在未选择仓库的任务")
                        return
                    }
                    if (SystemConfigHelper.useInventoryBatch && SystemConfigHelper.customerizedBatchNumber && childBean.batchItem == null) {
                        ToastUtil.show(context, "存在未选择批次的任务")
                        return
                    }
                    if ((childBean.qualifiedQuantity
                                    ?: BigDecimal.ZERO) > BigDecimal.ZERO) {
                        taskBean?.childsList?.add(childBean)
                        taskBean?.task = it.task
                        taskList.add(taskBean!!)
                    }
                }
            }
            if (taskList.isEmpty()) {
                ToastUtil.show(context, "产品不能为空")
                return
            }
            //批量入库
            polyBillAdapter.setData(taskList)
            val dialog = StockTaskBillDialog(context!!, polyBillAdapter)
            dialog.setData("采购入库清单", tasks?.size
                    ?: 0) {
                // Submits every kept task in one batchStorage call with the dialog's comment.
                batchPurchaseTaskIn(it, taskList)
            }
            dialog.show()
        }
    }

    /**
     * Request code 3. The indices travel as extras, and onActivityResult reads the same keys back
     * to find the row.
     */
    override fun onSelectBatch(groupIndex: Int?, childIndex: Int?) {
        val intent = Intent(activity, SelectBatchActivity::class.java)
        intent.putExtra("taskIndex", groupIndex)
        intent.putExtra("childIndex", childIndex)
        startActivityForResult(intent, 3)
    }

    override fun onPurchaseBtnClick(groupIndex: Int?, childIndex: Int?) {
        showBillDialog(groupIndex)
    }

    /**
     * Request code 4. checkWarehouseBin is passed as true to the warehouse picker.
     */
    override fun onSelectWarehouse(groupIndex: Int?, childIndex: Int?) {
        val intent = Intent(activity, SelectWarehouseActivity::class.java)
        intent.putExtra("taskIndex", groupIndex)
        intent.putExtra("childIndex", childIndex)
        intent.putExtra("checkWarehouseBin", true)
        startActivityForResult(intent, 4)
    }

    /**
     * The result indices default to -1 when absent. Every index is checked against the current
     * adapter, because the list may have reloaded or changed mode while the child activity was
     * open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            3 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val batchItem = data.getParcelableExtra<CustomStockBatchItem?>("selectItem")
                    val selectTaskIndex = data.getIntExtra("taskIndex", -1)
                    val selectChildIndex = data.getIntExtra("childIndex", -1)
                    if (selectTaskIndex == -1 || selectChildIndex == -1) {
                        return
                    }
                    // In TYPE_NORMAL an out-of-range index makes both branches false, so the
                    // result is dropped. The else-if is only reached in the grouped mode.
                    if (currentDataType == TYPE_NORMAL
                            && noProductionAdapter.dataList.size > selectTaskIndex
                            && noProductionAdapter.dataList[selectTaskIndex].childsList.size > selectChildIndex) {
                        val childBean = noProductionAdapter.dataList[selectTaskIndex].childsList[selectChildIndex]
                        childBean.batchItem = batchItem
                        // The per-order adapter updates just the affected row; the grouped branch
                        // below redraws the whole list.
                        noProductionAdapter.updateBatch(selectTaskIndex, selectChildIndex)
                    } else if (currentDataType != TYPE_NORMAL) {
                        if (productionAdapter.dataList.size <= selectTaskIndex) {
                            return
                        }
                        if (productionAdapter.dataList[selectTaskIndex].childsList.size <= selectChildIndex) {
                            return
                        }
                        val childBean = productionAdapter.dataList[selectTaskIndex].childsList[selectChildIndex]
                        childBean.batchItem = batchItem
                        productionAdapter.notifyDataSetChanged()
                    }
                }
            }
            4 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val warehouse = data.getParcelableExtra<Warehouse?>("warehouse")
                    // The row is located from the groupIndex and childIndex extras of the returned
                    // Intent.
                    val selectTaskIndex = data.getIntExtra("groupIndex", -1)
                    val selectChildIndex = data.getIntExtra("childIndex", -1)
                    if (selectTaskIndex == -1 || selectChildIndex == -1) {
                        return
                    }
                    if (currentDataType == TYPE_NORMAL) {
                        if (noProductionAdapter.dataList.size <= selectTaskIndex) {
                            return
                        }
                        if (noProductionAdapter.dataList[selectTaskIndex].childsList.size <= selectChildIndex) {
                            return
                        }
                        val childTask = noProductionAdapter.dataList[selectTaskIndex].childsList[selectChildIndex]
                        childTask.qualifiedWarehouse = warehouse
                        noProductionAdapter.updateWarehouse(selectTaskIndex, selectChildIndex)
                    } else {
                        if (productionAdapter.dataList.size <= selectTaskIndex) {
                            return
                        }
                        if (productionAdapter.dataList[selectTaskIndex].childsList.size <= selectChildIndex) {
                            return
                        }
                        val childTask = productionAdapter.dataList[selectTaskIndex].childsList[selectChildIndex]
                        childTask.qualifiedWarehouse = warehouse
                        productionAdapter.notifyDataSetChanged()
                    }
                }
            }
            // Returning from InventoryBatchQRActivity always reloads page 0, whether or not it
            // reported success.
            2 -> {
                refreshUi()
            }
            // The scanned content is passed to the search header, which decodes it.
            STOCK_QR_SEARCH_REQUEST -> {
                val qrCode = data?.getStringExtra("content")
                mSearchView.decodeStockTaskCode(qrCode)
            }
        }
    }

    /**
     * Reloads page 0 of the current mode with both filters; refresh, delete, filter and query
     * changes all go through here.
     */
    private fun refreshUi() {
        if (currentDataType == TYPE_NORMAL) {
            purchaseIntoWorker.loadData(0, orderNumSearchStr, supplierSearchStr)
        } else {
            purchaseIntoWorker.loadDataGroupByItem(0, orderNumSearchStr, supplierSearchStr)
        }
    }

    /**
     * Unbinds both workers before the fragment is destroyed.
     */
    override fun onDestroy() {
        worker.unBind()
        purchaseIntoWorker.unBind()
        super.onDestroy()
    }

    /**
     * Runs at construction, before any lifecycle callback.
     */
    init {
        setTabNumber(1)
    }

    override fun getFilterViewConfirmCallBack(): ((String?, StockTaskFilterItemBean?, ArrayList<StockTaskFilterItemBean>?) -> Unit)? {
        return mFilterViewConfirmCallBack
    }

    /**
     * Replaces only the order-number filter; the supplier filter stays and both are applied on
     * reload.
     */
    override fun onQuery(query: String) {
        orderNumSearchStr = query
        refreshUi()
    }

    override fun onScanSearch() {
        startActivityForResult(Intent(activity, ZXingActivity::class.java), STOCK_QR_SEARCH_REQUEST)
    }

    /**
     * Clears the query so a recreated view starts without it; supplierSearchStr is kept.
     */
    override fun onDestroyView() {
        orderNumSearchStr = ""
        super.onDestroyView()
    }

    companion object {
        /**
         * Request code 5, distinct from the codes 2, 3 and 4 used above.
         */
        const val STOCK_QR_SEARCH_REQUEST = 5
        const val TYPE_NORMAL = 0
        const val TYPE_PRODUCT = 1

        fun newInstance() = PurchaseIntoFragment()
    }
}
