/*
 * Shows a paged list of quality-check history records for one work order item, with SN search and
 * a procedure filter drawer. newIntent packs the ids and process tasks into extras, and onCreate
 * reads them back, wires the views and worker, then asks for page 0. Every search, filter choice
 * or retry goes through loadData; the worker fetches and reports back through callback, which
 * resets the list on page 0 and sets the refresh view's end state. The worker is unbound in
 * onDestroy.
 */
package com.jaltero.modules.productiontask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.Snackbar
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.jaltero.BaseActivity
import com.jaltero.bean.ProcessTask
import com.jaltero.modules.productiontask.adapter.QcHistoryAdapter
import com.jaltero.modules.productiontask.entities.QcHistoryBean
import com.jaltero.modules.productiontask.worker.QcHistoryWorker
import com.jaltero.newcorepro.R
import com.jaltero.widgets.SearchLayout
import kotlinx.android.synthetic.main.activity_assign_work_history.*

/**
 *@description: 当前节点的检验历史
 */
class QcHistoryActivity : BaseActivity(), SearchLayout.OnSearchListener {
    companion object {
        const val REFRESH_REQUEST: Int = 1

        fun newIntent(context: Context, workOrderId: Long?, itemId: String?, processingTask: List<ProcessTask>?): Intent {
            val intent = Intent(context, QcHistoryActivity::class.java)
            intent.putExtra("workOrderId", workOrderId)
            intent.putExtra("rootItemId", itemId)
            // The extra must be an ArrayList, so the list is copied into one; a null list leaves
            // the extra null.
            intent.putParcelableArrayListExtra("processingTask", processingTask?.let { ArrayList<Parcelable>(it) })
            return intent
        }
    }

    private var procedureIds: List<Long>? = null
    private var searchSn: String? = null


    private var workOrderId: Long? = null
    private var itemId: String? = null
    private var processingTask: List<ProcessTask>? = null
    private lateinit var worker: QcHistoryWorker
    private lateinit var adapter: QcHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_work_history)
        getParam()
        initView()
        loadData(0)
    }

    // The search text and selected procedure ids are sent with every page, so later pages keep the
    // current filters.
    fun loadData(page: Int) {
        // getLongExtra falls back to 0, so workOrderId is not null here; only a missing rootItemId
        // skips the request.
        workOrderId?.let {
            itemId?.let { currentItemId ->
                worker.loadData(workOrderId = it, itemId = currentItemId, querySn = searchSn, procedureId = procedureIds, page = page)
            }
        }
    }

    private fun getParam() {
        workOrderId = intent.getLongExtra("workOrderId", 0)
        itemId = intent.getStringExtra("rootItemId")
        processingTask = intent.getParcelableArrayListExtra<ProcessTask>("processingTask")
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.title = "检验记录"
        toolbar.setNavigationOnClickListener { finish() }
        searchLayout.setOnSearchListener(this)
        searchLayout.setHintText("搜索SN码")
        // Picking procedures closes the drawer, stores the ids and reloads from page 0 so the new
        // filter applies to the whole list.
        filterDrawer.setup(fragmentManager, processingTask
                ?: listOf()) { selectedProcedure ->
            drawerLayout.closeDrawers()
            this.procedureIds = selectedProcedure
            loadData(0)
        }
        // Locked closed, the drawer can't be opened by swiping and opens only through the filter
        // menu item.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        worker = QcHistoryWorker(this)
        worker.setCallback(callback)
        adapter = QcHistoryAdapter(this)
        refresh_recycler_view.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    }

    override fun onScanSearch() {

    }

    override fun onQuery(query: String) {
        searchSn = query
        refresh_recycler_view.beginRefreshing()
        loadData(0)
    }

    override fun onDestroy() {
        worker.unBind()
        super.onDestroy()
    }



    // Declared as a property initializer, so it already exists when initView hands it to the
    // worker.
    private val callback = { success: Boolean, errMsg: String, data: MutableList<QcHistoryBean>? ->
        if (success) {
            loading_view.dismiss()
            // Only a first-page result clears old rows and decides the empty view: null or empty
            // data shows it, anything else hides it.
            if (refresh_recycler_view.page == 0) {
                adapter.clear()
                if (data?.isEmpty() != true) {
                    llEmptyLayout.visibility = View.GONE
                } else {
                    llEmptyLayout.visibility = View.VISIBLE
                }
            }
            // fewer than a full page (30) means there is nothing more to load
            if ((data?.size ?: 0) < QcHistoryWorker.PAGE_SIZE) {
                refresh_recycler_view.endRefreshingWithNoMoreData()
            } else {
                refresh_recycler_view.endRefreshingWithSuccess()
            }
            adapter.setAll(data ?: emptyList())
        } else {
            refresh_recycler_view.endRefreshingWithFailed(errMsg)
            // A visible loading view means no list has been shown yet, so its own failure state
            // offers the retry; otherwise a Snackbar does.
            if (loading_view.visibility == View.VISIBLE)
                loading_view.fail(errMsg) {
                    loadData(0)
                }
            else
                Snackbar.make(refresh_recycler_view!!, errMsg, Snackbar.LENGTH_LONG).setAction(com.jaltero.ncui.R.string.click_to_retry) {
                    refresh_recycler_view?.beginRefreshing()
                    loadData(0)
                }.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.procedure_task_black_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Toggles the end-side drawer, the only way to open it, and returns true to consume the
        // click.
        if (item?.itemId == com.jaltero.inventory.R.id.filter) {
            if (drawerLayout.isDrawerOpen(Gravity.END))
                drawerLayout.closeDrawers()
            else
                drawerLayout.openDrawer(Gravity.END)
            return true
        }
        return super.onOptionsItemSelected(item)
    }


}
