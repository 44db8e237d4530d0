/*
 * Pages a machine's operate records into a RecyclerView. load asks DeviceDetailWorker for the
 * current page, appends the result to the adapter and advances the page. The scroll listener calls
 * load whenever the list can no longer scroll down, and the loading and noMore flags keep that
 * from sending overlapping or needless requests.
 */
package com.jaltero.procedure.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.adapter.ProcedureMachineOperateRecordAdapter
import com.jaltero.procedure.module.worker.DeviceDetailWorker
import kotlinx.android.synthetic.main.pd_activity_recycler_list.*

/** A machine's status changes during a procedure task, a page at a time as the list reaches its end. */
class ProcedureMachineOperateRecordActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context, machineId: Long?, worProcedureId: Long?, worPtId: Long?): Intent =
                Intent(context, ProcedureMachineOperateRecordActivity::class.java)
                        .putExtra("machineId", machineId)
                        .putExtra("worProcedureId", worProcedureId)
                        .putExtra("worPtId", worPtId)
    }

    private val worker by lazy { DeviceDetailWorker(this) }
    private val adapter by lazy { ProcedureMachineOperateRecordAdapter(this) }
    private var page = 0
    private var loading = false
    // Set once a page comes back shorter than DeviceDetailWorker.PAGE_SIZE; a null list counts as
    // empty.
    private var noMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_recycler_list)
        setSupportActionBar(listToolbar)
        listToolbar.setNavigationOnClickListener { finish() }
        rvItems.layoutManager = LinearLayoutManager(this)
        rvItems.adapter = adapter
        rvItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // onScrolled can fire several times at the bottom, and load ignores those calls
                // while a request is out.
                if (!recyclerView.canScrollVertically(1)) load()
            }
        })
        load()
    }

    private fun load() {
        if (loading || noMore) return
        loading = true
        worker.getOperateRecords(intent.getLongExtra("machineId", 0L), intent.getLongExtra("worPtId", 0L), page) { success, msg, list ->
            loading = false
            if (success) {
                // The page advances only on success, so after a failure the next scroll to the
                // bottom asks for the same page again.
                page++
                noMore = (list?.size ?: 0) < DeviceDetailWorker.PAGE_SIZE
                adapter.addData(list)
            } else {
                showToast(this, msg)
            }
        }
    }

    override fun onDestroy() {
        worker.cancel()
        super.onDestroy()
    }
}
