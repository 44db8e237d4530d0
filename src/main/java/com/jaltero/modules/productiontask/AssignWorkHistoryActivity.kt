/*
 * Shows a paged, searchable and filterable list of work-assignment history records for one work
 * order and root item. Launch extras written by newIntent are read once in onCreate. Every
 * refresh, page load, SN search or drawer filter choice then goes through getData into the worker,
 * always passing the current procedure filter and SN query. Results return through
 * historyRecordsCallback, which resets the list on page 0, toggles the empty view and tells the
 * refresh view whether more pages exist. onCreate must read the extras before building views,
 * because the drawer needs processingTask, and build views before loadData, because the worker
 * must exist.
 */
package com.jaltero.modules.productiontask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.Snackbar
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.jaltero.bean.ProcessTask
import com.jaltero.modules.productiontask.adapter.AssignWorkHistoryAdapter
import com.jaltero.modules.productiontask.entities.AssignWorkHisBean
import com.jaltero.modules.productiontask.worker.AssignWorkHistoryWorker
import com.jaltero.newcorepro.R
import com.jaltero.widgets.ProgressDialog
import com.jaltero.widgets.SearchLayout
import kotlinx.android.synthetic.main.activity_assign_work_history.*

import java.io.Serializable
import java.util.ArrayList

class AssignWorkHistoryActivity : AppCompatActivity(),SearchLayout.OnSearchListener{
    private lateinit var worker: AssignWorkHistoryWorker
    private var workOrderId: Long? = null
    private var itemId: String? = null
    private var processingTask: List<ProcessTask>? = null
    /**
     * Kept after a search so that later pages and pull-to-refresh reuse the same SN query.
     */
    private var searchSn: String? = null
    private lateinit var mProgressDialog: ProgressDialog
    /**
     * Null until a filter is chosen in the drawer; it is passed to the worker unchanged.
     */
    private var procedureIds: List<Long>? = null

    private lateinit var adapter: AssignWorkHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_work_history)
        getParam()
        initView()
        loadData()
    }

    private fun loadData() {
        refresh_recycler_view.setOnRefresh { getData(0) }
                .setOnLoadData { page -> getData(page) }
        getData(0)
    }

    /**
     * Page 0 means a fresh load. If either id is missing, no request is made and no callback
     * follows, so the loading view stays as it is.
     */
    fun getData(page:Int){
        val id = workOrderId
        val mItemId = itemId
        if (id != null && mItemId != null) {
            worker.loadData(id,mItemId, procedureIds, searchSn, page)
        }
    }

    private fun getParam() {
        // getLongExtra returns 0 when the extra is absent or null, so workOrderId is never null
        // after this; only a missing rootItemId can stop getData.
        workOrderId = intent.getLongExtra("workOrderId",0)
        itemId = intent.getStringExtra("rootItemId")
        processingTask = intent.getParcelableArrayListExtra("processingTask")
    }

    private fun initView(){
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener { finish() }
        mProgressDialog = ProgressDialog(this)
        worker = AssignWorkHistoryWorker(this)
        worker.setHisListCallback(historyRecordsCallback)
        adapter = AssignWorkHistoryAdapter(this)
        // A chosen filter stores its procedure ids and shows the progress dialog, which the
        // callback dismisses. It then reloads from page 0.
        filterDrawer.setup(fragmentManager, processingTask ?: emptyList<ProcessTask>()) { procedures ->
            drawerLayout.closeDrawers()
            mProgressDialog.show()
            procedureIds = procedures
            getData(0)
        }
        // Locking it closed blocks swipe gestures; the filter menu item still opens it through
        // openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        searchLayout.setHintText("搜索SN码")
        searchLayout.setOnSearchListener(this)
        searchLayout.showScanLayout(false)
        refresh_recycler_view.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override fun onScanSearch() {

    }

    override fun onQuery(query: String) {
        searchSn = query
        refresh_recycler_view.beginRefreshing()
        getData(0)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.procedure_task_black_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == com.jaltero.inventory.R.id.filter) {
            //点击筛选的时候
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawers()
            } else {
                drawerLayout.openDrawer(Gravity.END)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This property is set when the activity is constructed, so it already exists when initView
     * registers it with the worker.
     */
    private var historyRecordsCallback = fun(success: Boolean, message: String?, data: List<AssignWorkHisBean>?) {
        mProgressDialog.dismiss()

        if (success) {
            loading_view.dismiss()
            // Only page 0 clears the adapter first. Later pages go to setAll without clearing.
            if (refresh_recycler_view.page == 0) {
                // Only a non-null empty list shows the empty layout; a successful null result
                // hides it.
                if (data!=null&&data.isEmpty()) {
                    llEmptyLayout.visibility = View.VISIBLE

                } else {
                    llEmptyLayout.visibility = View.GONE
                }
                adapter.clear()
            }

            // Null data counts as 0. A page with exactly PAGE_SIZE items keeps load-more enabled;
            // any shorter page ends paging.
            if ((data?.size ?: 0) < AssignWorkHistoryWorker.PAGE_SIZE) {
                refresh_recycler_view.endRefreshingWithNoMoreData()
            } else {
                refresh_recycler_view.endRefreshingWithSuccess()
            }
            adapter.setAll(data ?: emptyList())
        } else {
           //刷新失败
            if (loading_view.visibility == View.VISIBLE) {
                // A visible loading view means nothing has loaded yet, so the error and a retry
                // are shown there. Otherwise a snackbar is used, which leaves the list already
                // shown in place.
                loading_view.fail(message!!) { getData(0) }
            } else {
                Snackbar.make(rootView, "$message", Snackbar.LENGTH_LONG)
                        .setAction(com.jaltero.ncui.R.string.click_to_retry) { getData(0) }
                        .show()
            }
        }
    }

    override fun onDestroy() {
        worker.cancel()
        super.onDestroy()
    }

    companion object {
        const val REFRESH_REQUEST = 1
        fun newIntent(context: Context, workOrderId: Long?,itemId: String?, processingTask: List<ProcessTask>?): Intent {
            val intent = Intent(context, AssignWorkHistoryActivity::class.java).apply {
                // The Long is cast to Serializable so that a null id can be stored. getParam turns
                // a null id into 0.
                putExtra("workOrderId",workOrderId as Serializable?)
                putExtra("rootItemId",itemId)
                // These keys must match the strings read in getParam.
                putParcelableArrayListExtra("processingTask", processingTask as ArrayList<out Parcelable>?)
            }
            return intent
        }
    }

}
