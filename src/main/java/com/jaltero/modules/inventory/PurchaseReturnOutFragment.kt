/*
 * Lists purchase-return outbound tasks in a refreshable, paged recycler view, with a search header
 * and a filter callback narrowing the query. Pull-to-refresh and load-more both call the worker's
 * getPurchaseReturnOutList with the current mSearchStr and mFilterStr, and the worker answers
 * through mSalesReturnInListListener, which updates the adapter, the empty layout, the paging
 * state and the dot badge. Adapter item events open the detail screen or the warehouse and batch
 * pickers, whose results come back through onActivityResult by request code and are written into
 * the adapter by task and child index. Confirming a task opens a bill dialog; its comment is
 * submitted through the worker, and a success triggers a refresh. initData registers the worker
 * callback before the first refresh so that the first page's answer is not lost.
 */
package com.jaltero.modules.inventory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.activity.ZXingActivity
import com.jaltero.activity.stocktask.PurchaseDetailActivity
import com.jaltero.bean.Warehouse
import com.jaltero.modules.inventory.adapters.MaterailReturnBillAdapter
import com.jaltero.modules.inventory.adapters.PurchaseReturnOutAdapter
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.view.StockTaskBillDialog
import com.jaltero.modules.inventory.view.StockTaskFragment
import com.jaltero.modules.inventory.view.StockTaskHeaderSearchView
import com.jaltero.modules.inventory.workers.PurchaseReturnOutWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.PhotoDialog

import kotlinx.android.synthetic.main.fragment_stock_task_purchase_return_out.*

/**
 * 采购退货出库
 *
 * A simple [Fragment] subclass.
 * Use the [PurchaseReturnOutFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class PurchaseReturnOutFragment : StockTaskFragment(),
  PurchaseReturnOutAdapter.OnPurchaseReturnOutItemClickEventListener,
  StockTaskHeaderSearchView.OnSearchQueryListener {

  private var mSearchView: StockTaskHeaderSearchView? = null

  private val mFilterViewConfirmCallBack: ((String?, StockTaskFilterItemBean?, java.util.ArrayList<StockTaskFilterItemBean>?) -> Unit) =
    { tab, curBean, searchList ->
      curBean?.run {
        // A chosen filter item is sent as a JSON array holding only its id, so id 12 becomes
        // "[12]". A null item clears the filter, and either way the list reloads from the first
        // page.
        mFilterStr = Gson().toJson(arrayListOf(id), object : TypeToken<java.util.ArrayList<Long>>() {}.type)
      } ?: run {
        mFilterStr = null
      }
      refresh()
    }

  override fun getFilterViewConfirmCallBack(): ((String?, StockTaskFilterItemBean?, java.util.ArrayList<StockTaskFilterItemBean>?) -> Unit)? {
    return mFilterViewConfirmCallBack
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_stock_task_purchase_return_out, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    initView()
    initData()

  }

  private fun initView() {
    // This first access creates the lazy adapter, which needs a non-null context, so it must
    // happen after the fragment is attached.
    stock_task_purchase_return_out_recycler_view.adapter = mAdapter
    stock_task_purchase_return_out_recycler_view
      .setOnRefresh {
        refresh()
      }
      .setOnLoadData {
        // Load-more passes the recycler's argument through as the first parameter, while refresh
        // always passes 0 with the same search and filter strings.
        mWorker.getPurchaseReturnOutList(it, mSearchStr, mFilterStr, null)
      }
    mSearchView = StockTaskHeaderSearchView(context, stock_task_purchase_return_out_recycler_view.getHeaderContainer())
    mSearchView?.setCallBack(this)
    // The header's scan button is hidden, but onScanSearch still starts the scanner with
    // STOCK_QR_REQUEST if it is called.
    mSearchView!!.hideQRScan()
    stock_task_purchase_return_out_recycler_view.addHeaderView(mSearchView!!)

    // The value 6 matches the tabNumber set in the init block.
    initDotView(6)
  }

  private fun initData() {
    mAdapter.mOnClickListener = this
    mWorker.setCallBack(mSalesReturnInListListener)
    refresh()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only successful results are applied, so a cancelled picker leaves the adapter unchanged.
    if (resultCode == Activity.RESULT_OK) {
      data?.also {
        when (requestCode) {
          STOCK_QR_REQUEST -> {
            val code = it.getStringExtra("content")
            mSearchView?.decodeStockTaskCode(code)
          }
          SELECT_BATCH -> {//选择了批次
            val item = it.getParcelableExtra<CustomStockBatchItem>("selectItem")
            val taskIndex = it.getIntExtra("taskIndex", -1)
            val childIndex = it.getIntExtra("childIndex", -1)
            val isQualified = it.getBooleanExtra("isQualified", true)
            // The extras default to -1 when absent, so a result without valid indexes or an item
            // is ignored rather than updating the wrong row.
            if (item != null && taskIndex >= 0 && childIndex >= 0 && mAdapter != null) {
              mAdapter.updateSelectedBatch(taskIndex, childIndex, item, isQualified)
            }
          }
          SELECT_WAREHOUSE -> {//选择了仓位
            val warehouse = it.getParcelableExtra<Warehouse?>("warehouse")
            val groupIndex = it.getIntExtra("groupIndex", -1)
            val childIndex = it.getIntExtra("childIndex", -1)
            val isQualified = it.getBooleanExtra("isQualified", true)
            if (warehouse != null && groupIndex >= 0 && childIndex >= 0 && mAdapter != null) {
              mAdapter.updateSelectedWarehouse(groupIndex, childIndex, warehouse, isQualified)
            }
          }
        }
      }
    }
  }

  override fun onJumpDetail(position: Int, value: CustomTaskBean<Record>) {
    val mIntent = Intent(activity, PurchaseDetailActivity::class.java).apply {
      putExtra("title", value?.task?.order?.name)
      putExtra("orderId", value?.task?.order?.id)
    }
    startActivity(mIntent)
  }

  override fun onConfirmItem(position: Int, value: CustomTaskBean<Record>) {
    // The position is checked against the current list, which a refresh may have shortened since
    // the click.
    if (position < mAdapter.mDataList.size) {
      // A task with no child products is rejected before any dialog or request is made.
      if (value.childsList.isEmpty()) {
        ToastUtil.show(context, "没有选择可出库的产品")
        return
      }

      //确定出库，弹出盘点单
      mBillDialogAdapter.setData(value)
      val checkDialog = StockTaskBillDialog(activity!!, mBillDialogAdapter)
      // The dialog gets the child count for its header and hands the entered comment to
      // confirmBillDialog.
      checkDialog.setData("采购退货出库清单", value.childsList.size) { comment ->
        confirmBillDialog(value, comment)
      }
      checkDialog.show()
    }
  }

  override fun onClickProductImage(url: String) {
    PhotoDialog(activity!!).show(url)
  }

  override fun onSelectWarehouse(taskIndex: Int, productIndex: Int, isQualified: Boolean) {
    val mIntent = Intent(activity, SelectWarehouseActivity::class.java).apply {
      putExtra("taskIndex", taskIndex)
      putExtra("childIndex", productIndex)
      putExtra("isQualified", isQualified)
    }
    startActivityForResult(mIntent, SELECT_WAREHOUSE)
  }

  override fun onSelectBatch(taskIndex: Int, productIndex: Int, batchId: Long, isQualified: Boolean, itemId: String, warehouseId: Long?, warehouseBinId: Long?) {
    startActivityForResult(
        SelectBatchActivity.newIntent(
            this.context!!,
            SelectBatchActivity.TYPE_PURCHASE_RETURN,
            batchId,
            taskIndex,
            productIndex,
            isQualified,
            itemId,
            warehouseId,
            true,
            warehouseBinId
        ),
        SELECT_BATCH
    )
  }

  override fun onQuery(query: String) {
    mSearchStr = query
    refresh()
  }

  override fun onScanSearch() {
    startActivityForResult(Intent(activity, ZXingActivity::class.java), STOCK_QR_REQUEST)
  }

  private fun confirmBillDialog(value: CustomTaskBean<Record>, comments: String) {
    mWorker.purchaseReturnOut(value, comments) { isSuccessful, error ->
      if (isSuccessful) {
        // The toast and refresh are skipped if the activity is already finishing when the worker
        // answers.
        if (activity?.isFinishing == false) {
          ToastUtil.show(activity, getString(R.string.commit_success))
          refresh()
        }
      } else {
        if (activity?.isFinishing == false)
          ToastUtil.show(context, error)
      }
    }
  }

  var mSearchStr: String? = null//搜索关键字
  var mFilterStr: String? = null

  // The loading indicator starts before the request, and the listener ends it on success or
  // failure.
  internal fun refresh() {
    stock_task_purchase_return_out_recycler_view.beginRefreshing()
    mWorker.getPurchaseReturnOutList(0, mSearchStr, mFilterStr, null)
  }

  // The adapter, worker and bill adapter are all created on first use and use non-null assertions
  // on context or activity, so none may be touched before attach.
  private val mAdapter: PurchaseReturnOutAdapter by lazy { PurchaseReturnOutAdapter(context!!) }
  private val mWorker: PurchaseReturnOutWorker by lazy { PurchaseReturnOutWorker(activity!!) }
  //采购退货出库清单
  private val mBillDialogAdapter by lazy { MaterailReturnBillAdapter(activity!!, false, "PURCHASE_RETURN") }//出库盘点单

  // The early return drops any answer that arrives after the fragment's view is gone, because the
  // synthetic view references below would be null.
  private val mSalesReturnInListListener: (success: Boolean, error: String, queryType: Int, total: Int, list: List<CustomTaskBean<Record>>?, unitMap: LinkedHashMap<String, UnitMapBean>?) -> Unit =
    listener@{ success, error, queryType, total, list, unitMap ->
      if (view == null) return@listener
      if (success) {
        loading_view?.dismiss()
        // A queryType of 0 clears the adapter first. The empty layout is shown only when that list
        // is empty and no search or filter is active, so an empty filtered result keeps it hidden.
        if (queryType == 0) {
          mAdapter.clear()
          noDataLayout.visibility =
            if ((list != null && list.isEmpty()) && mFilterStr == null && mSearchStr == null) View.VISIBLE else View.GONE
        }

        // A page holding at least PAGE_SIZE rows leaves load-more enabled. A shorter page or a
        // null list marks the end of the data.
        if (list != null && list.size >= PurchaseReturnOutWorker.PAGE_SIZE) {
          stock_task_purchase_return_out_recycler_view?.endRefreshingWithSuccess()
        } else {
          stock_task_purchase_return_out_recycler_view?.endRefreshingWithNoMoreData()
        }
        mAdapter.setListData(list, unitMap)

        //显示待办提醒
        if (total <= 0) {
          // The badge shows the total count, for example "3" for a total of 3, and is hidden when
          // the total is zero or negative.
          mDotView?.visibility = View.GONE
        } else {
          mDotView?.visibility = View.VISIBLE
          mDotView?.text = total.toString()
        }
      } else {
        // On failure, the loading view offers a retry that refreshes from the first page, and the
        // recycler shows the same error message.
        loading_view.fail(error) {
          refresh()
        }
        stock_task_purchase_return_out_recycler_view.endRefreshingWithFailed(error)
        ToastUtil.show(this.context, error)
      }
    }

  companion object {
    /**
     * These request codes tell apart the results handled in onActivityResult.
     */
    const val STOCK_QR_REQUEST = 1
    const val SELECT_BATCH = 2//选择批次返回码
    const val SELECT_WAREHOUSE = 3//选择仓位返回码

    fun newInstance(): PurchaseReturnOutFragment {
      return PurchaseReturnOutFragment()
    }
  }

  init {
    // The init block runs during construction, so tabNumber is set before any lifecycle callback
    // reads it.
    tabNumber = 6
  }
}
