/*
 * Shows a paged, pull-to-refresh list of inspection standards for one procedure and returns the
 * standard the user taps. newIntent stores qcPlanId and procedureId, getParam reads them back with
 * defaults of -1 and 0, and loadData asks QcPlanWorker for a page. Results do not come back from
 * that call; they arrive through the callback bound in initView. The callback clears the adapter
 * on page 0, decides from the page size whether more pages exist, and keeps the accumulated rows
 * in data. Search text filters that cached list by name without a new request, and a tap finishes
 * with RESULT_OK.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.Snackbar
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.BaseActivity
import com.jaltero.modules.productiontask.adapter.SelectQcStandardAdapter
import com.jaltero.modules.productiontask.entities.CanSelectQcStandard
import com.jaltero.modules.productiontask.entities.QcStandardItem
import com.jaltero.modules.productiontask.worker.QcPlanWorker
import com.jaltero.newcorepro.R
import com.jaltero.widgets.ProgressDialog
import com.jaltero.widgets.SearchLayout
import kotlinx.android.synthetic.main.activity_select_available_machine.*

/**
 * 选择检验方案
 */
class SelectQcPlanActivity : BaseActivity(), SearchLayout.OnSearchListener, SelectQcStandardAdapter.OnItemClickListener {

    private lateinit var worker: QcPlanWorker
    private var qcPlanId: Long = -1
    private var procedureId: Long = 0

    private var mSerach: String? = null
    private var mProgressDialog: ProgressDialog? = null
    private var data: List<CanSelectQcStandard>? = null

    private lateinit var adapter: SelectQcStandardAdapter

    // Receives every page result from the worker; the success path updates the list, and the
    // failure path offers a retry.
    private val callback: (Boolean, String, List<CanSelectQcStandard>?) -> Unit = { success, errMsg, data ->
        if (success) {
            loadingView?.dismiss()
            // Page 0 means a fresh load or refresh, so old rows are dropped before the new ones
            // are added.
            if (recyclerView?.page == 0) {
                adapter.clearData()
            }
            // A page holding at least PAGE_SIZE rows leaves load-more enabled; a shorter or null
            // page tells the list there is nothing further to fetch.
            if (data != null && data.size >= QcPlanWorker.PAGE_SIZE) {
                recyclerView?.endRefreshingWithSuccess()
            } else {
                recyclerView?.endRefreshingWithNoMoreData()
            }
            // Every loaded page is kept here, and onQuery filters this list locally.
            this@SelectQcPlanActivity.data = if (recyclerView?.page == 0) data
                    else (this@SelectQcPlanActivity.data ?: emptyList()) + (data ?: emptyList())
            adapter.setData(data ?: emptyList())
        } else {
            recyclerView?.endRefreshingWithFailed(errMsg)
            // While the full-screen loading view is still visible (the first load), the error and
            // its retry are shown there; otherwise a Snackbar offers the retry.
            if (loadingView.visibility == View.VISIBLE) {
                loadingView?.fail(errMsg) { loadData() }
            } else {
                Snackbar.make(rootView, errMsg, Snackbar.LENGTH_LONG).setAction(com.jaltero.ncui.R.string.click_to_retry) {
                    recyclerView?.beginRefreshing()
                    // With no argument this reloads page 0, so the retry starts again from the
                    // top.
                    loadData()
                }.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_available_machine)
        // The order matters: initView creates the lateinit worker and binds the callback, so
        // loadData must come after it.
        getParam()
        initView()
        loadData()
    }

    private fun getParam() {
        qcPlanId = intent.getLongExtra("qcPlanId",-1)
        procedureId = intent.getLongExtra("procedureId",0)
    }

    private fun loadData(page: Int = 0) {
        // Only sends the request; rows reach the screen later through callback.
        worker.getQcStandards(page,procedureId,qcPlanId)
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.title = "修改检验规范"
        toolbar.setNavigationOnClickListener { finish() }
        searchView.setHintText("搜索检验规范")
        searchView.setOnSearchListener(this)


        mProgressDialog = ProgressDialog(this)
        worker = QcPlanWorker(this)
        // The callback must be bound before the first loadData, or that first page's result has
        // nowhere to go.
        worker.bind(callback)

        adapter = SelectQcStandardAdapter(this)
        adapter.setOnItemClickListener(this)

        recyclerView.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A refresh reloads page 0; load-more passes on the page number supplied by the list.
        recyclerView.setOnRefresh { loadData() }
                .setOnLoadData { loadData(it) }
    }

    override fun onQuery(query: String) {
        // Filters the pages already cached in data rather than asking the server again.
        refresh(query, data)
    }

    override fun onScanSearch() {

    }

    override fun onItemClick(qcStandard: QcStandardItem) {
        // Reuses the launching intent as the result, so the caller reads the chosen standard under
        // "qcPlanItem".
        intent.putExtra("qcPlanItem",qcStandard as Parcelable)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    private fun refresh(serach: String, data: List<CanSelectQcStandard>?) {
        // Clears first so the filtered rows replace the list; the match is a case-sensitive
        // substring test, and null cached data gives an empty list.
        adapter.clearData()
        adapter.setData(data?.filter {
            it.sourceData.name.contains(serach)
        } ?: emptyList())
    }

    override fun onDestroy() {
        // Detaches the callback that initView bound to the worker.
        worker.unBind()
        super.onDestroy()
    }

    companion object {
        /**
         * These keys must match the ones getParam reads.
         */
        fun newIntent(context: Context, qcPlanId: Long?, procedureId: Long?): Intent {
            val intent = Intent(context, SelectQcPlanActivity::class.java)
            intent.putExtra("qcPlanId", qcPlanId)
            intent.putExtra("procedureId", procedureId)
            return intent
        }
    }
}
