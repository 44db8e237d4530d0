/*
 * Shows a paged, searchable, sortable and filterable list of production orders, and drives the
 * delete, discard, dispatch and finish actions started from each row. Every list request goes
 * through loadData, which sends the current search text, status filter, tags, date range, search
 * type and sort to ProductionOrderWorker; the results come back asynchronously to callBack, bound
 * in initView. Row actions report back through operateCallback, which reloads page 0 on success.
 * Finishing an order runs a server check first, then a chain of dialogs that may detour through
 * the material return screen before the order is finished.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.view.GravityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.BaseActivity
import com.jaltero.ALIAS_PRODUCTION_TASK
import com.jaltero.BILL_TASK_PENDING
import com.jaltero.checkModuleVersion
import com.jaltero.activity.ZXingActivity
import com.jaltero.modules.productiontask.adapter.ProductionOrderAdapter
import com.jaltero.modules.productiontask.entities.CustomProductionOrderItemBean
import com.jaltero.modules.productiontask.entities.ItemBill
import com.jaltero.modules.productiontask.entities.OrderCompleteCheckBean
import com.jaltero.modules.productiontask.views.SortFilterItem
import com.jaltero.modules.productiontask.views.SortFilterView
import com.jaltero.modules.productiontask.worker.ProductionOrderWorker
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.newcorepro.R
import com.jaltero.util.StatusBarUtil
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.ProgressDialog
import com.jaltero.widgets.SearchLayout

import kotlinx.android.synthetic.main.production_order_list_activity.*

import java.util.concurrent.TimeUnit

class ProductionOrderListActivity : BaseActivity(), ProductionOrderAdapter.OnOperateBtnClick, SearchLayout.OnSearchListener {

    /**
     * Search text from the search bar; null until the first query and kept for later reloads.
     */
    private var mSearch: String? = null

    /**
     * Status values chosen in the filter drawer; null means the worker gets no status filter.
     */
    private var filter: List<Int>? = null

    /**
     * Chosen tag ids as a Gson JSON array, e.g. tags [3, 7] become "[3,7]".
     */
    private var tagIds: String? = null

    private var mStartTime: String? = null
    private var mEndTime: String? = null
    private var mSearchType :Int = 0
    private var mSortType = "create_time"
    private var mSortOrder = "desc"

    private lateinit var worker: ProductionOrderWorker
    private lateinit var adapter: ProductionOrderAdapter
    private lateinit var progressDialog: ProgressDialog
    private lateinit var mSortFilterView: SortFilterView

    /**
     * Result handler shared by delete and finish. Success needs both ok and a blank errMsg; the
     * bean is then shown through a string template, so a null bean prints "null", and the list
     * reloads from page 0 with the progress dialog.
     */
    private val operateCallback = { ok: Boolean, errMsg: String, bean: Any? ->
        progressDialog.dismiss()
        if (ok && errMsg.isBlank()) {
            ToastUtil.show(this, "$bean")
            loadData(0)
        } else {
            ToastUtil.show(this, errMsg)
        }
    }

    var mDialog: AlertDialog? = null

    /**
     * Receives every page the worker loads. On failure, a still-visible loadingView means the
     * first load failed, so its retry is used; otherwise the list already shows data, so the
     * refresh is ended as failed and a Snackbar offers a retry from page 0.
     */
    private val callBack = { ok: Boolean, errMsg: String, list: List<CustomProductionOrderItemBean>? ->
        progressDialog.dismiss()
        if (ok) {
            loadingView.dismiss()
            // Page 0 is a fresh load, so old rows are cleared before the new ones are added; later
            // pages append.
            if (refreshRecyclerView.page == 0) {
                adapter.clear()
            }
            // a full page of 30 means more data may follow
            if (list?.size?: 0 >= ProductionOrderWorker.PAGE_SIZE) {
                refreshRecyclerView.endRefreshingWithSuccess()
            } else {
                refreshRecyclerView.endRefreshingWithNoMoreData()
            }
            adapter.setData(list)
        } else {
            if (loadingView.visibility == View.VISIBLE) {
                loadingView.fail(errMsg) {
                    loadData(0)
                }
            } else {
                refreshRecyclerView?.endRefreshingWithFailed(errMsg)
                Snackbar.make(refreshRecyclerView!!, errMsg, Snackbar.LENGTH_LONG)
                        .setAction(com.jaltero.ncui.R.string.click_to_retry) {
                            refreshRecyclerView.beginRefreshing()
                            loadData(0)
                        }.show()
            }
        }
    }

    /**
     * Builds mDialog but does not show it; the caller must call show on mDialog. The buttons that
     * run a callback dismiss the dialog first; tvCancel only dismisses.
     */
    fun wipFinishInDialog(confirm:()->Unit,deny:()->Unit){
        val wipFinishDialog = View.inflate(this, com.jaltero.procedure.R.layout.dialog_semi_finish_in_, null)
        wipFinishDialog.findViewById<TextView>(R.id.tvReminder).setOnClickListener{
            mDialog?.dismiss()
            deny.invoke()
        }
        wipFinishDialog.findViewById<TextView>(R.id.tvGo).setOnClickListener{
            mDialog?.dismiss()
            confirm.invoke()
        }
        wipFinishDialog.findViewById<TextView>(R.id.tvCancel).setOnClickListener{
            mDialog?.dismiss()
        }
        mDialog = AlertDialog.Builder(this).setView(wipFinishDialog)
                .setCancelable(false).create()
    }


    /**
     * Nothing happens unless checkOrderFinishByInventory returns true. If the order has an
     * unfinished task, the user must confirm before the same remainder branch runs: hasRemainder
     * == 1 leads to the material dialog, anything else straight to the finish confirmation.
     */
    fun checkOrderFinishStatus(data: OrderCompleteCheckBean, orderId: Long, orderNumber: String) {
        if (checkOrderFinishByInventory(this, data)) {
            if (data.hasUnfinishedUseTask == 1) {
                AlertDialog.Builder(this).apply {
                    setMessage("有未完成的备料出库任务，是否确定不再进行备料出库？")
                    setPositiveButton("确定") { _, _ ->
                        if (data.hasRemainder == 1) {
                            showMaterialDialog(orderId, orderNumber, data.hasJbk)
                        } else {
                            showFinishOrderDialog(orderId, orderNumber)
                        }
                    }
                    setNegativeButton("取消") { _, _ -> }
                }.show()
            } else if (data.hasRemainder == 1) {
                showMaterialDialog(orderId, orderNumber, data.hasJbk)
            } else {
                showFinishOrderDialog(orderId, orderNumber)
            }
        }
    }

    /**
     * Confirming calls finishOrder, whose result reaches operateCallback and so refreshes the list
     * on success.
     */
    fun showFinishOrderDialog(orderId: Long, orderNumber: String) {
        AlertDialog.Builder(this)
                .setMessage("是否确认完成生产单$orderNumber")
                .setPositiveButton("确认") { di, _ ->
                    worker.finishOrder(orderId, operateCallback)
                    di.dismiss()
                }.setNegativeButton("取消") { di, _ ->
                    di.dismiss()
                }.show()
    }

    /**
     * Offers what to do with leftover material before finishing. When hasJbk is false, the
     * tvGo_con option and its divider line are hidden.
     */
    fun showMaterialDialog(orderId: Long, orderNumber: String, hasJbk: Boolean) {
        val view = LayoutInflater.from(this).inflate(R.layout.has_remainder_material_dialog, null)
        if (!hasJbk) {
            view.findViewById<TextView>(R.id.tvGo_con).visibility = View.GONE
            view.findViewById<View>(R.id.line_2).visibility = View.GONE
        }

        val builder = AlertDialog.Builder(this).setView(view)
        val dialog = builder.create()
        builder.setCancelable(true)
        dialog.show()

        DelayClick(view.findViewById<TextView>(R.id.tvGo)).onClick {
            // Started for a result so that onActivityResult can finish the order once the return
            // screen reports RESULT_OK.
            startActivityForResult(ReturnMaterialActivity.newIntent(this, orderId, 1), CODE_FINISH_RETURN_MATERIAL)
            dialog.cancel()
        }

        DelayClick(view.findViewById<TextView>(R.id.tvGo_con)).onClick {
            // Started without a result, so finishing the order is left to the user afterwards.
            startActivity(ConsumeMaterial4PrActivity.newIntent(this, orderId))
            dialog.cancel()
        }

        // Skips the material step and goes on to the finish confirmation.
        DelayClick(view.findViewById<TextView>(R.id.tvReminder)).onClick {
            showFinishOrderDialog(orderId, orderNumber)
            dialog.cancel()
        }

        DelayClick(view.findViewById<TextView>(R.id.tvCancel)).onClick {
            dialog.cancel()
        }
    }

    /**
     * Maps the three sort items added in initView: 0 is create_time ascending, 1 create_time
     * descending, 2 due_date ascending. Any other index leaves the sort unchanged but still
     * reloads page 0 and closes the view.
     */
    private val mSortSelectListener = object : SortFilterView.OnItemSelectListener {
        override fun onItemSelect(index: Int) {
            when (index) {
                0 -> {
                    mSortType = "create_time"
                    mSortOrder = "asc"
                }
                1 -> {
                    mSortType = "create_time"
                    mSortOrder = "desc"
                }
                2 -> {
                    mSortType = "due_date"
                    mSortOrder = "asc"
                }
            }
            loadData(0, true)
            mSortFilterView.dismiss()
        }
    }

    /**
     * Applies the drawer's choices. A status list that is empty or holds -1 clears the status
     * filter, so [1, 2] is kept while [-1, 3] becomes null. A null tags list leaves the earlier
     * tagIds in place. The list then reloads from page 0 and the drawer closes.
     */
    private val filterFinishListener = { status: List<Int>, startDate: String?, endDate: String?, tags: List<Long>?,type:Int ->
        filter = if (status.contains(-1) || status.isEmpty()) {
            null
        } else {
            status
        }
        mStartTime = startDate
        mEndTime = endDate
        mSearchType = type
        tags?.run { tagIds = Gson().toJson(this) }
        refreshRecyclerView.page = 0
        loadData(0, true)
        drawerLayout.closeDrawer(GravityCompat.END)
        Unit
    }

    /**
     * initView must run before initData, because loadData uses the lateinit worker and
     * progressDialog that initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.statusBarDarkMode(this, true)
        super.onCreate(savedInstanceState)
        StatusBarUtil.statusBarDarkMode(this, true)
        setContentView(R.layout.production_order_list_activity)
        checkModuleVersion(this, ALIAS_PRODUCTION_TASK)
        initView()
        initEvent()
        initData()
    }

    private fun initData() {
        // Pull-to-refresh and load-more skip the progress dialog, since the list shows its own
        // loading state.
        refreshRecyclerView.setOnRefresh {
            refreshRecyclerView.beginRefreshing()
            loadData(0, false)
        }.setOnLoadData {
            loadData(it, false)
        }
        loadData(0, false)
    }

    /**
     * Page 0 resets the list's page counter, so callBack clears the adapter when the result
     * arrives. Nothing is returned here; the result reaches callBack.
     */
    fun loadData(page: Int, showProgressDialog: Boolean = true) {
        if (page == 0) {
            refreshRecyclerView.resetPage()
        }
        if (showProgressDialog) {
            progressDialog.show()
        }
        worker.getData(page,mSearch,filter,tagIds,mSortOrder,mSortType,mSearchType,mStartTime,mEndTime)
    }

    private fun initEvent() {
        // throttleFirst lets only the first tap in each one-second window open the sort view.
        RxView.clicks(floatingActionButton).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    showSortView()
                }
    }

    private fun showSortView() {
        mSortFilterView.showAtLocation(drawerLayout)
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        searchLayout.setHintText("搜索生产单号、产品")
        searchLayout.setOnSearchListener(this)
        searchLayout.showScanLayout(true)

        mSortFilterView = SortFilterView(this)
        mSortFilterView.setOnSelectListener(mSortSelectListener)
        // The item order must match the indexes in mSortSelectListener; the default selection 1
        // matches the initial create_time desc fields.
        mSortFilterView.addItem(SortFilterItem(this, "计划开始正序"))
                .addItem(SortFilterItem(this, "计划开始倒序"))
                .addItem(SortFilterItem(this, "计划完成正序"))
                .setDefaultSelect(1)


        progressDialog = ProgressDialog(this)
        // Binding callBack here is what routes every getData result back to this screen.
        worker = ProductionOrderWorker(this).apply {
            bind(callBack)
        }
        adapter = ProductionOrderAdapter(this).apply {
            setOperateClickListener(this@ProductionOrderListActivity)
        }
        filterDrawer.setup(fragmentManager, filterFinishListener)
        filterDrawer.attachWorker(worker)
        refreshRecyclerView.setAdapter(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        refreshRecyclerView.showfab(false)
    }

    /**
     * The progress dialog shown here is dismissed by operateCallback when the delete returns.
     */
    override fun onDeleteBtnClick(orderId: Long, number: String) {
        AlertDialog.Builder(this)
                .setMessage("确定删除生产单 [$number] ？")
                .setPositiveButton("确定") { _, _ ->
                    progressDialog.show()
                    worker.deleteOrder(orderId, operateCallback)
                }
                .setNegativeButton("取消", null)
                .show()
    }

    override fun onPendingBtnClick(orderId: Long, orderNumber: String) {
        startActivityForResult(DispatchTaskActivityNew.newIntent(this, orderId, orderNumber, BILL_TASK_PENDING, -1L), REFRESH_REQUEST)
    }

    /**
     * The server must allow abandoning before the detail screen opens; otherwise its error is
     * shown as a toast.
     */
    override fun onDiscardBtnClick(orderId: Long, number: String, materialPrepared: Int, isProcessing: Int) {
        worker.checkAbandon(orderId) { ok: Boolean, errMsg: String, _: Any? ->
            if (ok) {
                startActivityForResult(ProductionOrderDetailActivity.newInstance(this, orderId, number, materialPrepared, isProcessing), REFRESH_REQUEST)
            } else {
                ToastUtil.show(this, errMsg)
            }
        }
    }

    override fun onFinishBtnClick(itemBill: ItemBill, orderNumber: String) {
        progressDialog.show()
        // The dialog chain runs only when the check succeeds and returns data; a null bean is
        // treated as a failure.
        worker.checkComplete(itemBill.id) { ok: Boolean, errMsg: String, data: OrderCompleteCheckBean? ->
            progressDialog.dismiss()
            if (ok && data != null) {
                checkOrderFinishStatus(data, itemBill.id, orderNumber)
            } else {
                ToastUtil.show(this, errMsg)
            }
        }
    }

    override fun onItemClick(orderId: Long, orderNumber: String, is_material_prepared: Int, is_processing: Int) {
        startActivityForResult(ProductionOrderDetailActivity.newInstance(this, orderId, orderNumber,is_material_prepared,is_processing), REFRESH_REQUEST)
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.procedure_task_black_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.apply {
            // The filter menu item opens the drawer on the end side, where filterDrawer reports
            // back through filterFinishListener.
            if (itemId == com.jaltero.inventory.R.id.filter) {
                drawerLayout.openDrawer(GravityCompat.END)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Releases the binding to callBack made in initView before the activity is destroyed.
        worker.unBind()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Any return from a screen started with REFRESH_REQUEST reloads page 0, whatever the
            // result code.
            REFRESH_REQUEST -> {
                loadData(0, true)
            }
            CODE_SCAN_SEARCH -> {
                data?.let {
                    // The scanned text arrives in the content extra and is handed to the search
                    // bar.
                    searchLayout.decodeStockTaskCode(it.getStringExtra("content"))
                }
            }
            CODE_FINISH_RETURN_MATERIAL -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The order id comes back in the result extra; a missing extra gives 0.
                    val orderId = data.getLongExtra("orderId", 0)
                    worker.finishOrder(orderId, operateCallback)
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A new query keeps the current filters and sort and restarts from page 0.
     */
    override fun onQuery(query: String) {
        mSearch = query
        loadData(0, true)
    }

    override fun onScanSearch() {
        startActivityForResult(Intent(this, ZXingActivity::class.java), CODE_SCAN_SEARCH)
    }

    companion object {
        fun newInstance(context: Context): Intent {
            return Intent(context, ProductionOrderListActivity::class.java)
        }

        /**
         * Request codes for onActivityResult; each must stay distinct so the when branches pick
         * the right handler.
         */
        const val REFRESH_REQUEST = 0
        const val CODE_SCAN_SEARCH = 1
        const val CODE_FINISH_RETURN_MATERIAL = 2
    }
}
