/*
 * Searches production tasks for one procedure and shows them as a paged list, with a tab filter, a
 * scanner entry point and a popup menu. onCreate builds a ProcedureTasksWorker and a filter
 * adapter. Filter changes copy their status and date choices onto the worker, then either reload
 * attributes when the product id changes or refresh directly. Refresh and load-more call
 * loadProducts with a page number, and results return through the callback registered with
 * setProductsCb, which fills or extends the adapter. The worker's status, date and query fields
 * are shared state, read back when opening the assign and batch screens.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.jaltero.activity.ZXingActivity
import com.jaltero.ncbase.utils.addSearchHistory
import com.jaltero.ncbase.utils.clearSearchHistory
import com.jaltero.ncbase.utils.getSearchHistory
import com.jaltero.ncui.attrbubbleview.AttrBubbleView
import com.jaltero.ncui.attrbubbleview.darkBackground
import com.jaltero.ncui.popup.NCPopupMenu
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.module.adapter.ProcedureProductionAdapter
import com.jaltero.procedure.module.adapter.ProcedureTabFilterAdapter
import com.jaltero.modules.procedure.entities.ProcedureEntity
import com.jaltero.procedure.module.entities.ProcedureTaskItem
import com.jaltero.procedure.module.entities.ProcedureTaskSet
import com.jaltero.procedure.module.worker.ProcedureTasksWorker
import java.math.BigDecimal

class SearchProductionActivity : SearchActivity(), ProcedureProductionAdapter.OnAdapterActionListener {
  override fun onItemLongClick(value: ProcedureTaskItem) {

  }

  private lateinit var mAdapter: ProcedureProductionAdapter

  private lateinit var mWorker: ProcedureTasksWorker
  private var mFilterAdapter: ProcedureTabFilterAdapter? = null
    private lateinit var popContentLayout: View
    private lateinit var attrsPopupWindow: PopupWindow

    /**
     * Production id last handed to initParam from the filter. It starts at 0, so a filter result
     * whose production id is 0 takes the plain-refresh branch.
     */
    private var mLastProductId:Long = 0
  private var mPopupMenu: NCPopupMenu? = null

  /**
   * The tab filter is hidden on entry and made visible again only on success, so it stays hidden
   * after a failed load.
   */
  private val tasksCallback: (Boolean, String?, ProcedureTaskSet?) -> Unit = { isOk, msg, tasks ->
    getTabFilterView() ?.visibility = View.GONE
    clearSearchViewFocus()
    if (isOk) {
      // Clearing on the first page makes a refresh replace the list, while later pages are
      // appended.
      if (isFirstPage()) {
        mAdapter.clear()
      }
      getTabFilterView() ?.visibility = View.VISIBLE
      // A null or empty product list counts as no results and shows the empty page.
      if(tasks!!.productsPSecInfos ?.isEmpty() == false) {
        hideEmptyPage()
        mAdapter.addAll(tasks.productsPSecInfos!!)
        // A page shorter than PAGE_SIZE is taken as the last one and disables load-more; a full
        // page keeps it enabled.
        if(tasks.productsPSecInfos!!.size < ProcedureTasksWorker.PAGE_SIZE){
          endRefreshingWithNoMoreData()
        }else{
          endRefreshing()
        }

        // When a loaded page holds exactly one row, its detail screen opens straight away with the
        // last flag false. This applies to any page, including a load-more page that returns a
        // single row.
        if(tasks.productsPSecInfos?.size == 1)
          startActivity(ProcessDetailsActivity.newIntentN(this, tasks.productsPSecInfos?.get(0)?.productsPSectionId, tasks.productsPSecInfos?.get(0)?.productionOrderId, tasks.productsPSecInfos?.get(0)?.itemId, false))

      } else {
        endRefreshing()
        showEmptyPage()
      }

      // This toast appears after every successful load, including empty ones, with the total ideal
      // product count formatted.
      showToast(this@SearchProductionActivity, getString(R.string.tip_product_count, tasks.totalIdeallyProductNum.formatDecimal()))
    } else {
      endRefreshing()
      showToast(this, "$msg")
    }
  }

  private val onPopupWindowListener: (Boolean) -> Unit = {
    if (it) {
      alphaWindow(0.5f)
    } else {
      alphaWindow(1.0f)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The scan result arrives in onActivityResult, which runs after onCreate has assigned mWorker.
    if(intent.getBooleanExtra("clickScan", false))
      startActivityForResult(Intent(this,ZXingActivity::class.java), CODE_QR_REQUEST)

    mWorker = ProcedureTasksWorker(this)
      // After attributes load, the tab filter is rebuilt and the list refreshed. A product change
      // in the filter reaches a refresh only through this callback.
      mWorker.setAttributesCb { it, msg ->
          setupTabFilter()
          onRefresh()
      }
    // This must run before setProcedureId below, because that call is skipped while mFilterAdapter
    // is still null.
    initFilterAdapter()


    val procedureId = intent.getLongExtra("procedureId", 0L)
    mFilterAdapter ?.setProcedureId(procedureId)
    mWorker.initParam(procedureId)
    mWorker.loadProductionList({
      // The prepended entry has id 0, the same as mLastProductId's starting value, so choosing it
      // never triggers an attribute reload.
      it.add(0, ProcedureEntity(0, "全部", BigDecimal.ZERO))
      mFilterAdapter ?.mProductionList = it
      mFilterAdapter ?.notifyDataSetChanged()
    }, {
      showToast(this, "获取工序列表失败")
    })
    mWorker.setProductsCb(tasksCallback)

      mAdapter = ProcedureProductionAdapter(this)
      mAdapter.onActionListener = this@SearchProductionActivity
      // setupTabFilter reads the worker's fields, so it follows initParam.
      setupTabFilter()

      initMorePop()
      initAttrsPopupWindow()
  }

    private fun initFilterAdapter(){

        mFilterAdapter = ProcedureTabFilterAdapter(this)
            .subscribe { it ->
                if (it.production != null && it.production?.id?:0 != mLastProductId) {
                    mLastProductId = it.production?.id?:0
                    mWorker.initParam(it.production?.id?:0)
                    filterAfter(it)
                    mWorker.loadAttributes()
                } else {
                    filterAfter(it)
                    setupTabFilter()
                    onRefresh()
                }
            }
    }

    private fun filterAfter(it: ProcedureTabFilterAdapter.ProcedureFilterResult){
        // Null statuses from the filter are stored as 0.
        mWorker.status = it.processStatus ?:0
        mWorker.shareStatus = it.assignStatus ?:0
        mWorker.dataPairw = it.datePair
        mWorker.dateStatusw = it.dateStatus ?:0
    }

    private fun initAttrsPopupWindow() {
        // 浮层
        popContentLayout = LayoutInflater.from(this).inflate(R.layout.pd_popupwindow_attrs, null, false)
        // Outside taps can close the popup because it has a transparent background drawable and
        // outside touch is enabled. Dismissing it restores full window alpha.
        attrsPopupWindow = PopupWindow(popContentLayout)
        attrsPopupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        attrsPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attrsPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        attrsPopupWindow.isOutsideTouchable = true
        attrsPopupWindow.isTouchable = true
        attrsPopupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                alphaWindow(1.0f)
            }
        })
    }

  /**
   * The tab view is pushed the worker's current state and has the adapter reassigned on every
   * call.
   */
  private fun setupTabFilter() {
      mFilterAdapter?.update(
              mWorker.canAssign,
              mWorker.dataPairw,
              mWorker.dateStatusw,
              mWorker.procedureId,
              mWorker.status, mWorker.shareStatus)
      getTabFilterView().adapter = mFilterAdapter
  }


  override fun getListAdapter() = mAdapter

  override fun getSearchHint() = getString(R.string.search_machine_hint)

  override fun getHistoryTags() = getSearchHistory(this, PROCEDURE_PRODUCTION_HIS_KEY)

  override fun clearHistoryTags() {
    clearSearchHistory(this, PROCEDURE_PRODUCTION_HIS_KEY)
  }

  override fun onSearch(search: String) {
      // The list refreshes even for an empty query, but only non-empty text is saved to history.
      mWorker.queryStr = search
      onRefresh()
    if (!TextUtils.isEmpty(search)) {
      addSearchHistory(this, PROCEDURE_PRODUCTION_HIS_KEY, search)
    }
  }

  override fun onRefresh() {
      // Page 0 is the first page, and tasksCallback clears the adapter for it.
      mWorker.loadProducts(0)
  }

  override fun onLoadMore(page: Int) {
      mWorker.loadProducts(page)
  }

  companion object {
    /**
     * Request code 1 is used for the assign and batch screens and 4 for the detail and history
     * screens. Only CODE_QR_REQUEST is handled in onActivityResult here; the other codes go to
     * super.
     */
    const val REFRESH_REQEUST = 1
    const val PROCEDURE_PRODUCTION_RESULT_KEY_OF_QUERY = "query"
    const val PROCEDURE_PRODUCTION_HIS_KEY = "ProcedureProduction"
    const val CODE_QR_REQUEST = 0

    /**
     * The extras are read back in onCreate ("procedureId", "clickScan") and in initMorePop
     * ("canShare").
     */
    fun newIntent(context: Context, procedureId: Long, shareAssignState: Boolean,  clickScan:Boolean = false): Intent {
      val intent = Intent(context, SearchProductionActivity::class.java)
      intent.putExtra("procedureId", procedureId)
      intent.putExtra("canShare", shareAssignState)
      intent.putExtra("clickScan", clickScan)
      return intent
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == CODE_QR_REQUEST) {
      if (resultCode == Activity.RESULT_OK) {
        // A RESULT_OK from the scanner is expected to carry data with a "content" string.
        decodeProductCode(data!!.getStringExtra("content"))
      }
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  private fun decodeProductCode(content:String?){
    // Null or empty content returns before the QR-scan flag is set.
    if (content == null || content.isEmpty()) {
      return
    }
    mWorker.setQRScanSearch(true)
    // The text after the marker is searched. For example, "#!ABC" searches for "ABC" and clears the
    // product code.
    if(content.contains("#!")){
      val result = content.substringAfter("#!")
      findViewById<SearchView>(R.id.searchView).setQuery(result, true)
      mWorker.productCode = ""
    }else{
      // For a pipe-separated code, "a|b|P01|c|d|Q42" has six fields, so the search becomes "Q42"
      // and the product code "P01". Trailing empty fields are dropped first, so "a|b||c|d|" leaves
      // four fields, which gives an empty search and an empty code.
      val result = content.split(Regex("\\|")).dropLastWhile { it.isEmpty() }.toTypedArray()
      var str = ""
      mWorker.productCode = ""
      if(result.size >= 6){
        str = result[5]
        mWorker.productCode = result[2]
      }
      findViewById<SearchView>(R.id.searchView).setQuery(str, true)
    }

      // The query is read back from the view, so the worker and the history get the text the view
      // actually holds.
      mWorker.queryStr = findViewById<SearchView>(R.id.searchView).query.toString()
      onSearch(mWorker.queryStr?:"")
  }

  private fun initMorePop() {
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    mPopupMenu = NCPopupMenu(this@SearchProductionActivity, toolbar, Gravity.END)
    mPopupMenu ?.inflateMenu(R.menu.menu_procedure_tasks)
    // The assign item is shown only when the "canShare" extra is true.
    mPopupMenu ?.findItemById(R.id.assignWork) ?.isVisible = intent.getBooleanExtra("canShare", false)
    mPopupMenu?.setOnMenuItemClickListener {
      when (it.itemId) {
        R.id.sacn -> {
          startActivityForResult(Intent(this@SearchProductionActivity, ZXingActivity::class.java), CODE_QR_REQUEST)
        }
        R.id.assignWork -> {
          startActivityForResult(
                  AssignWorkerActivity.newIntent(
                  this@SearchProductionActivity, mWorker.procedureId, mWorker.status, mWorker.shareStatus, mWorker.dataPairw, 0), REFRESH_REQEUST)
        }
        R.id.batchWork -> {
            // Timestamps default to 0 when there is no date pair. If the end value fails to parse,
            // the start keeps its parsed value and the end stays 0.
            var startTimestamp = 0L
            var endTimestamp = 0L
            if (mWorker.dataPairw != null) {
                try {
                    startTimestamp = mWorker.dataPairw ?.first ?.toLong()?:0
                    endTimestamp = mWorker.dataPairw ?.second ?.toLong()?:0
                } catch (e:Exception){
                }
            }
          startActivityForResult(
              BatchWorkActivity.newIntent(
                  this@SearchProductionActivity,
                  mWorker.procedureId, mWorker.queryStr?:"",
                  mWorker.status,
                  mWorker.shareStatus,
                  startTimestamp,
                  endTimestamp,
                  mWorker.itemCount,
                  0),
              REFRESH_REQEUST)
        }
      }
    }

    // Restores the alpha that showMorePop lowered to 0.5.
    mPopupMenu?.setOnDismissListener {
        alphaWindow(1.0f)
    }
  }

  override fun showMorePop() {
    mPopupMenu ?.show()
      alphaWindow(0.5f)
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    when (keyCode) {
      // Back finishes the activity directly and consumes the event, so the base class never sees
      // it.
      KeyEvent.KEYCODE_BACK -> {
        finish()
        return true
      }
    }
    return super.onKeyDown(keyCode, event)
  }

  override fun onItemClick(value: ProcedureTaskItem) {
    startActivityForResult(ProcessDetailsActivity.newIntentN(this, value.productsPSectionId, value.productionOrderId, value.itemId), 4)
  }

  override fun onReworkClick(value: ProcedureTaskItem) {
    startActivity(RepairTasksActivity.newIntent(
      this, value.productsPSectionId, value.porderNumber
    ))
  }

  override fun onMoreAttrsClick(itemAttribute: LinkedHashMap<String, String>, anchorView: View) {
      AttrBubbleView(this).darkBackground(this)
          .show(anchorView, itemAttribute)
  }

  override fun onRecordClick(value: ProcedureTaskItem) {
    // The unit comes from punit unless it is null or blank. A punit of " " falls through to
    // item.unit, and if both are null the unit is empty.
    val unit = value .item ?.punit?.takeIf { it.isNotBlank() } ?: value.item?.unit ?: ""
    startActivityForResult(ProcessTaskHistoryActivity.newIntent(
      this, value.productsPSectionId, unit, 0, false
    ), 4)
  }

  override fun onDispatchBtnClick(value: ProcedureTaskItem) {
    // Opens the same detail screen as a normal click, but with the last flag true.
    startActivityForResult(ProcessDetailsActivity.newIntentN(this, value.productsPSectionId, value.productionOrderId, value.itemId, true), 4)
  }

    /**
     * Setting the alpha in the window attributes dims or restores the whole activity behind the
     * menus: 0.5 dims it and 1.0 restores it.
     */
    private fun alphaWindow(alpha: Float) {
        var window = window
        var params = window?.attributes
        params?.alpha = alpha
        window?.attributes = params
    }
}
