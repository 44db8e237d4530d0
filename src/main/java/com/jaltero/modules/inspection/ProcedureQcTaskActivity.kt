/*
 * Shows a refreshable list of QC tasks for one procedure. ProcedureQcTaskWorker is bound with
 * tasksCallback in onCreate and unbound in onDestroy. The filter drawer, pull-to-refresh, an OK
 * result from a child screen and the first load all ask the worker to filter or load, and the
 * worker answers through the callback. Opening a task starts its detail or process screen for
 * result with REFRESH_REQUEST, so that screen's OK result triggers a reload.
 */
package com.jaltero.modules.inspection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.jaltero.ALIAS_QC_TASKS
import com.jaltero.BaseActivity
import com.jaltero.bean.QcTaskSet
import com.jaltero.checkModuleVersion
import com.jaltero.formatDecimal
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inspection.adapters.ProcedureQcTaskAdapter
import com.jaltero.modules.inspection.entities.QcTaskListItem
import com.jaltero.modules.inspection.workers.ProcedureQcTaskWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.RefreshRecyclerView
import kotlinx.android.synthetic.main.activity_procedure_inspection_task.*

class ProcedureQcTaskActivity : BaseActivity(), ProcedureQcTaskAdapter.OnAdapterItemActionListener {

    // Set in onCreate before the worker is bound, because tasksCallback uses both this and
    // headerView on every load.
    internal lateinit var adapter: ProcedureQcTaskAdapter
    internal lateinit var headerView: View

    private val REFRESH_REQUEST = 1 //刷新请求码
    private var procedureId: Long? = null
    // Created on first use, which is the filter listener or bind call in onCreate.
    internal val worker: ProcedureQcTaskWorker by lazy { ProcedureQcTaskWorker(this) }

    companion object {
        /**
         * With the default from of 0, onCreate applies status filter 1 instead of a plain load.
         * onCreate reads procedureId back with getLongExtra, so a null value becomes 0.
         */
        fun newIntent(context: Context, procedureId: Long?, from: Int = 0) =
                Intent(context, ProcedureQcTaskActivity::class.java).apply {
                    putExtra("procedureId", procedureId)
                    putExtra("from", from)
                }
    }

    // On success, qcTaskSet and tasks must be non-null, and on failure error must be non-null, or
    // the `!!` throws. Both paths stop the refresh indicator.
    private val tasksCallback: (Boolean, String?, QcTaskSet?, List<QcTaskListItem>?) -> Unit = { success, error, qcTaskSet, tasks ->
        if (success) {
            findViewById<LoadingPage>(R.id.loading_view).dismiss()
            findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).endRefreshingWithSuccess()
            val totalNumberTextView: TextView = headerView.findViewById<TextView>(R.id.total_number_text)
            // The total is formatted with the system-configured quantity length from
            // SystemConfigHelper.
            totalNumberTextView.text = formatDecimal(qcTaskSet!!.qcTotalQuantity, SystemConfigHelper.lengthOfQuantity)

            adapter.setAll(tasks!!)
        } else {
            var loadingPage = findViewById<LoadingPage>(R.id.loading_view)
            // The failure page's retry runs an unfiltered loadData.
            loadingPage.fail(error!!, { worker.loadData() })
            findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).endRefreshingWithSuccess()
            ToastUtil.show(this, error)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_procedure_inspection_task)
        // The toolbar's navigation icon only finishes the activity.
        setSupportActionBar(toolbar222)
        supportActionBar!!.title = "检验任务"

        toolbar222.setNavigationOnClickListener {
            finish()
        }

        checkModuleVersion(this, ALIAS_QC_TASKS)

        // The drawer closes and the refresh indicator shows before filtering, so the callback
        // later ends that refresh.
        filter_drawer.onFinishFilterListener = { index: Int, key: String? ->
            drawer_layout.closeDrawer(Gravity.END)
            (refresh_recycler_view as RefreshRecyclerView).beginRefreshing()
            worker.filter(index, key)
        }
        val  from = intent.getIntExtra("from",0)
        procedureId = intent.getLongExtra("procedureId", 0)

        // attachToRoot is false because addHeaderView below does the attaching. The container is
        // passed only for layout parameters.
        headerView = layoutInflater.inflate(R.layout.qc_task_header,
                (refresh_recycler_view as RefreshRecyclerView)!!.headerContainer, false)
         (refresh_recycler_view as RefreshRecyclerView).addHeaderView(headerView)
        adapter = ProcedureQcTaskAdapter(this)
        // The callback must be registered before the first filter or loadData call below.
        worker.bind(procedureId, tasksCallback)
        (refresh_recycler_view as RefreshRecyclerView).setOnRefresh{ worker.loadData() }
        adapter.listener = this
        (refresh_recycler_view as RefreshRecyclerView).setAdapter(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)

        //from为0时按状态1筛选，否则直接加载
        if (from == 0) {
            // Setting the drawer to status 1 keeps it in step with the filter applied here, which
            // uses no search key.
            filter_drawer.setStatus(1)
            worker.filter(1, null)
        } else {
            worker.loadData()
        }
    }

    override fun onDestroy() {
        // Undoes the bind from onCreate before the activity is torn down.
        worker.unBind()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled return, or any other request code, leaves the list as it is.
        if (requestCode == REFRESH_REQUEST && resultCode == Activity.RESULT_OK) {
            (refresh_recycler_view as RefreshRecyclerView).beginRefreshing()
            worker.loadData()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.procedure_task_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The menu ids come from other modules' R classes. Any other item falls through to super,
        // whose result is returned.
        when (item!!.itemId) {
            com.jaltero.inventory.R.id.filter -> {
                drawer_layout.openDrawer(Gravity.END)
            }

            com.minovia.nccomponents.R.id.search -> {
                startActivity(SearchQcProductActivity.newIntent(this, procedureId))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     *进入到更新页面
     */
    override fun onItemClick(value: QcTaskListItem) {
         // The task must have a non-null qcProcessing. Returning OK from the detail screen reloads
         // the list.
         var intent = ProcedureQcDetailActivity.newIntent(this, value.qcProcessing!!.id, value.qcMethod)
        startActivityForResult(intent, REFRESH_REQUEST)
    }

    override fun onHelpUpdateClick(value: QcTaskListItem) {
        // isRepair must be non-null. A repair task passes productsPSectionId as repairId, with 0
        // when missing. Otherwise productsPSectionId and item must be non-null, and billId falls
        // back to 0.
        if (value.isRepair!!) { //维修状态下help更新
            ARouter.getInstance().build("/procedure/RepairProcessDetailsActivity")
                    .withLong("repairId", value.productsPSectionId ?: 0)
                    .navigation(this, REFRESH_REQUEST)
        } else {
            ARouter.getInstance().build("/procedure/ProcessDetailsActivity")
                    .withLong("productsPSectionId", value.productsPSectionId!!)
                    .withLong("productionOrderId", value.billId ?: 0L)
                    .withString("rootItemId", value.item!!.id)
                    .navigation(this, REFRESH_REQUEST)
        }
    }

}
