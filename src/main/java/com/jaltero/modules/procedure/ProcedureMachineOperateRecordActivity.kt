/*
 * Shows a paged list of operation records for one machine and two section ids, with a header view
 * above the rows. The worker is bound once with those ids and the callback, and loadData is then
 * driven by page number. The first load and pull-to-refresh request page 0, and the list's
 * load-more requests later pages. The callback clears the adapter on page 0, appends each page,
 * and stops load-more when a page is shorter than PAGE_SIZE.
 */
package com.jaltero.modules.procedure

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.jaltero.BaseActivity
import com.jaltero.bean.ProcedureMachineLogItem
import com.jaltero.modules.procedure.adapters.ProcedureMachineOperateRecordAdapter
import com.jaltero.modules.procedure.workers.ProcedureMachineOperateRecordWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.activity_device_operate_record.*

class ProcedureMachineOperateRecordActivity : BaseActivity() {

    private val worker:ProcedureMachineOperateRecordWorker by lazy { ProcedureMachineOperateRecordWorker(this) }

    private val adapter:ProcedureMachineOperateRecordAdapter by lazy { ProcedureMachineOperateRecordAdapter(this) }

    companion object {
        /**
         * A null id is read back as 0L through the getLongExtra defaults in onCreate.
         */
        fun newIntent(context: Context,machineId:Long?,procedurePSectionId:Long?,productsPSectionId:Long?):Intent{
            val intent = Intent(context,ProcedureMachineOperateRecordActivity::class.java)
            intent.putExtra("machineModuleId",machineId)
            intent.putExtra("procedurePSectionId",procedurePSectionId)
            intent.putExtra("productsPSectionId",productsPSectionId)
            return intent
        }
    }

    private val operateRecordsCb = {
        success: Boolean, error: String?, operateRecords: List<ProcedureMachineLogItem>? ->
        if(success) {
            loading_view.dismiss()
            // Page 0 means a refresh or the first load, so old rows are cleared before the new
            // page is appended.
            if (refresh_recycler_view.page == 0) {
                adapter.clear()
            }
            // A short page is taken as the last one, so 7 records with a PAGE_SIZE of 10 stop
            // load-more. A null list takes the success branch and leaves load-more enabled.
            if(operateRecords !=null && operateRecords.size < ProcedureMachineOperateRecordWorker.PAGE_SIZE){
                refresh_recycler_view.endRefreshingWithNoMoreData()
            } else {
                refresh_recycler_view.endRefreshingWithSuccess()
            }
            adapter.addData(operateRecords)
        } else {
            // Retry restarts from page 0, and the same message is also shown as a toast.
            loading_view.fail(error!!, { worker.loadData(0) })
            ToastUtil.show(this, error)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_operate_record)
        setSupportActionBar(toolbar26)
        supportActionBar!!.title = "操作记录"
        toolbar26.setNavigationOnClickListener {
            finish()
        }
        val machineId = intent.getLongExtra("machineModuleId",0L)
        val procedurePSectionId = intent.getLongExtra("procedurePSectionId",0L)
        val productsPSectionId = intent.getLongExtra("productsPSectionId",0L)
        // bind runs before any loadData so that every page result reaches operateRecordsCb.
        worker.bind(machineId, procedurePSectionId,productsPSectionId, operateRecordsCb)

        val headerView = layoutInflater.inflate(R.layout.device_operate_record_header,refresh_recycler_view.headerContainer,false)
        refresh_recycler_view.addHeaderView(headerView)

        refresh_recycler_view
                .setOnRefresh {
                    worker.loadData(0)
                }
                .setOnLoadData {
                    // The argument is the page number that the list's load-more passes in.
                    worker.loadData(it)
                }
        refresh_recycler_view.setAdapter(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        worker.loadData(0)
    }

    override fun onDestroy() {
        // Undoes the bind made in onCreate before the activity is torn down.
        worker.unBind()
        super.onDestroy()
    }
}
