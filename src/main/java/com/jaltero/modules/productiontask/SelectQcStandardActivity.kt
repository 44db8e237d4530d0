/*
 * Shows a pageable, searchable list of QC standards and assigns the tapped one to a processing
 * task, returning it to the caller. In onCreate the intent extras are read, then the view, worker
 * and adapter are set up, then page 0 is requested. The worker answers every page request through
 * the shared callback, which updates the list, the loading page and the accumulated data that
 * search filters. A tap calls changeQcStandards, and on success the chosen item goes back as the
 * activity result.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View

import com.jaltero.BaseActivity
import com.jaltero.modules.productiontask.adapter.SelectQcStandardAdapter
import com.jaltero.modules.productiontask.entities.CanSelectQcStandard
import com.jaltero.modules.productiontask.entities.QcStandardItem
import com.jaltero.modules.productiontask.worker.QcStandardWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.ProgressDialog
import com.jaltero.widgets.RefreshRecyclerView
import com.jaltero.widgets.SearchLayout

import java.io.Serializable

class SelectQcStandardActivity : BaseActivity(), SearchLayout.OnSearchListener, SelectQcStandardAdapter.OnItemClickListener {

    companion object {
        /**
         * Either id may be null, because each is stored as a Serializable extra; readParams then
         * falls back to its defaults, since a missing or null extra yields the default value.
         */
        fun newIntent(context: Context, qcStandardId: Long?, processingTaskId: Long?): Intent {
            val intent = Intent(context, SelectQcStandardActivity::class.java)
            intent.putExtra("qcStandardId", qcStandardId as Serializable?)
            intent.putExtra("processingTaskId", processingTaskId as Serializable?)
            return intent
        }
    }

    /**
     * Stays -1 when the caller passed no id, and is forwarded unchanged to every getQcStandards
     * call.
     */
    private var qcStandardId: Long = -1

    private var processingTaskId: Long = 0

    private lateinit var adapter: SelectQcStandardAdapter

    private var data: List<CanSelectQcStandard>? = null

    private lateinit var worker: QcStandardWorker

    private var mSerach: String? = null

    private lateinit var mProgressDialog: ProgressDialog

    /**
     * The worker invokes this for every page request once bind has registered it, so initView must
     * run before loadData.
     */
    private val callback: (Boolean, String, List<CanSelectQcStandard>?) -> Unit = { success, errMsg, qcStandard ->
        if (success) {
            (findViewById(R.id.loadingView) as LoadingPage?)?.dismiss()
            // Page 0 means a first load, a pull-to-refresh or a retry, so the rows already shown
            // are dropped before the new page is applied.
            if (findViewById(R.id.recyclerView) as RefreshRecyclerView? != null && (findViewById(R.id.recyclerView) as RefreshRecyclerView?)!!.page == 0) {
                adapter.clearData()
            }

            // a full page of 30 means more pages may follow
            if (qcStandard != null && qcStandard.size >= QcStandardWorker.PAGE_SIZE)
                (findViewById(R.id.recyclerView) as RefreshRecyclerView?)?.endRefreshingWithSuccess()
            else
                (findViewById(R.id.recyclerView) as RefreshRecyclerView?)?.endRefreshingWithNoMoreData()
            // This keeps every loaded page, so a search filters all rows loaded so far.
            data = if ((findViewById(R.id.recyclerView) as RefreshRecyclerView?)?.page == 0) qcStandard
                   else (data ?: emptyList()) + (qcStandard ?: emptyList())

            adapter.setData(qcStandard ?: emptyList())
        } else {
            (findViewById(R.id.recyclerView) as RefreshRecyclerView?)?.endRefreshingWithFailed(errMsg)

            // The loading page is still visible only until the first success dismisses it, so a
            // first-load failure shows there and later failures go to a snackbar.
            if ((findViewById(R.id.loadingView) as LoadingPage).visibility == View.VISIBLE) {
                (findViewById(R.id.loadingView) as LoadingPage?)?.fail(errMsg) {
                    // Retrying from the loading page always requests page 0 again.
                    loadData()
                }
            } else {
                Snackbar.make(findViewById(R.id.rootView) as ConstraintLayout, errMsg, Snackbar.LENGTH_LONG)
                        .setAction(com.jaltero.ncui.R.string.click_to_retry) {
                            (findViewById(R.id.recyclerView) as RefreshRecyclerView?)?.beginRefreshing()
                            // The retry restarts from page 0 rather than the page that failed.
                            loadData()
                        }.show()
            }
        }
    }

    // filters the loaded standards by name
    private fun refresh(serach: String, data: List<CanSelectQcStandard>?) {
        var mdata : List<CanSelectQcStandard>? = null

        // Matching is case-sensitive, and an empty query matches every row because every string
        // contains "". Null data leaves the list empty.
        mdata = data?.filter { it.sourceData.name.contains(serach)  }

        adapter.clearData()
        adapter.setData(mdata ?: emptyList())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_available_machine)
        // readParams must precede loadData, because qcStandardId is read from the intent there.
        readParams()
        initView()

        loadData()
    }

    private fun readParams() {
        qcStandardId = intent.getLongExtra("qcStandardId", -1)
        processingTaskId = intent.getLongExtra("processingTaskId", 0L)
    }

    /**
     * The default of 0 requests the first page, and processingTaskId is not sent with it.
     */
    private fun loadData(page: Int = 0) {
        worker.getQcStandards(page,qcStandardId)
    }

    private fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        (findViewById(R.id.toolbar) as Toolbar).title = "修改检验规范"
        (findViewById(R.id.toolbar) as Toolbar).setNavigationOnClickListener {
            finish()
        }

        (findViewById(R.id.searchView) as SearchLayout).setHintText("搜索检验规范")

        (findViewById(R.id.searchView) as SearchLayout).setOnSearchListener(this)

        mProgressDialog = ProgressDialog(this)

        worker = QcStandardWorker(this)
        // Registers the shared callback before any load starts; onDestroy undoes this with unBind.
        worker.bind(callback)

        adapter = SelectQcStandardAdapter(this)
        adapter.setOnItemClickListener(this)

        (findViewById(R.id.recyclerView) as RefreshRecyclerView).adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

        (findViewById(R.id.recyclerView) as RefreshRecyclerView).setOnRefresh {
            // Pull-to-refresh reloads from page 0, while setOnLoadData passes the next page
            // number.
            loadData()
        }.setOnLoadData { page ->
            loadData(page)
        }

    }

    override fun onQuery(query: String) {
        // Filters only the rows held in data, without a new request, so rows on pages not yet
        // loaded never match.
        refresh(query, data)
    }

    override fun onScanSearch() {

    }

    override fun onItemClick(qcStandard: QcStandardItem) {
        mProgressDialog.show()

        // The progress dialog stays up until this reply arrives, and it is dismissed on both
        // success and failure.
        worker.changeQcStandards(processingTaskId, qcStandard.id) { success, errMsg, data ->
            mProgressDialog.dismiss()

            if (success) {
                ToastUtil.show(this, "修改成功")
                // The result reuses the launching intent, so it still carries the qcStandardId and
                // processingTaskId extras next to the chosen item under "qcStandard".
                intent.putExtra("qcStandard", qcStandard)

                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                ToastUtil.show(this, errMsg)
            }
        }

    }

    override fun onDestroy() {
        // Unbinding before super.onDestroy means that no callback registered through bind is left
        // attached to this finished activity.
        worker.unBind()
        super.onDestroy()
    }

}
