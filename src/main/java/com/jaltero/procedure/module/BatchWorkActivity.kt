/*
 * Loads the unreported part of one procedure's tasks and reports them one after another. onCreate
 * turns the extras into filter settings on a ProcedureTasksWorker. Its products callback keeps
 * only the tasks with something left and pages on until a short page, then lists them with their
 * remaining quantity. The confirm button starts reportFrom at nextIndex, which reports one task
 * through ProcessTaskWorker and calls itself for the next task from the success callback, so
 * reports go out one at a time in list order.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.module.entities.ProcedureTaskItem
import com.jaltero.procedure.module.worker.ProcedureTasksWorker
import com.jaltero.procedure.module.worker.ProcessTaskWorker
import kotlinx.android.synthetic.main.pd_activity_pick_list.*
import java.math.BigDecimal

/**
 * Batch work reporting: the tasks of the filter the caller had (search, report status, division
 * status, dates in seconds; 0 = none), each with what is left to make; "report" reports what is
 * left of each as qualified, one after another, then closes with RESULT_OK.
 */
class BatchWorkActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context, procedureId: Long, query: String, status: Int, shareStatus: Int,
                      start: Long, end: Long, itemCount: Int, from: Int): Intent =
                Intent(context, BatchWorkActivity::class.java)
                        .putExtra("procedureId", procedureId)
                        .putExtra("query", query)
                        .putExtra("status", status)
                        .putExtra("shareStatus", shareStatus)
                        .putExtra("start", start)
                        .putExtra("end", end)
                        .putExtra("itemCount", itemCount)
                        .putExtra("from", from)
    }

    private val worker by lazy { ProcedureTasksWorker(this) }
    private val reporter by lazy { ProcessTaskWorker(this) }
    private val tasks = ArrayList<ProcedureTaskItem>()
    private var nextIndex = 0

    /**
     * The quantity still to make is ideallyProductNum minus producedNum, with nulls as zero and
     * never below zero; 100 and 30 give 70, and 100 and 120 give 0.
     */
    private fun left(task: ProcedureTaskItem) =
            (task.ideallyProductNum ?: BigDecimal.ZERO).subtract(task.producedNum ?: BigDecimal.ZERO).max(BigDecimal.ZERO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_pick_list)
        setSupportActionBar(listToolbar)
        btnConfirm.text = "报工"
        supportActionBar?.title = "批量报工（${intent.getIntExtra("itemCount", 0)}）"
        listToolbar.setNavigationOnClickListener { finish() }
        worker.initParam(intent.getLongExtra("procedureId", 0L))
        worker.queryStr = intent.getStringExtra("query")
        worker.status = intent.getIntExtra("status", 0)
        worker.shareStatus = intent.getIntExtra("shareStatus", 0)
        val start = intent.getLongExtra("start", 0L)
        val end = intent.getLongExtra("end", 0L)
        // A start of 0 means no date filter; with a start set, an end of 0 becomes an empty
        // string.
        if (start != 0L) {
            worker.dataPairw = Pair(start.toString(), if (end == 0L) "" else end.toString())
            worker.dateStatusw = 2
        }
        worker.setProductsCb { ok, msg, set ->
            if (!ok) {
                showToast(this, "$msg")
                return@setProductsCb
            }
            // Tasks with nothing left are dropped here, so tasks.size no longer counts the rows
            // fetched.
            tasks.addAll(set?.productsPSecInfos.orEmpty().filter { left(it).signum() > 0 })
            if (set?.productsPSecInfos.orEmpty().size == ProcedureTasksWorker.PAGE_SIZE) {
                // For that reason the next page is worked out from worker.itemCount rather than
                // from tasks.size.
                worker.loadProducts(worker.itemCount / ProcedureTasksWorker.PAGE_SIZE)
                return@setProductsCb
            }
            lvItems.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                    tasks.map { "${it.porderNumber}  ${it.item?.code} | ${it.item?.name}  ${formatDecimal(left(it))}" })
        }
        worker.loadProducts(0)
        btnConfirm.setOnClickListener { reportFrom(nextIndex) }
    }

    private fun reportFrom(index: Int) {
        if (tasks.isEmpty()) {
            showToast(this, "没有可报工的任务")
            return
        }
        if (index == tasks.size) {
            showToast(this, "批量报工成功")
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        val task = tasks[index]
        // The button stays disabled for the whole run, and only a failure enables it again, since
        // success ends in finish.
        btnConfirm.isEnabled = false
        // Each task is reported with all of its remaining quantity as qualified, zero defective
        // and an empty comment.
        reporter.report(task.productsPSectionId ?: 0L, task.productionOrderId, task.itemId?.toLongOrNull(), null,
                left(task), BigDecimal.ZERO, "") { ok, msg ->
            if (ok) {
                reportFrom(index + 1)
            } else {
                // Keeping the failed index makes the next press resume here; with 5 tasks and a
                // failure at index 2, tasks 0 and 1 are not reported again.
                nextIndex = index
                btnConfirm.isEnabled = true
                showToast(this, msg)
            }
        }
    }

    override fun onDestroy() {
        worker.cancel()
        reporter.cancel()
        super.onDestroy()
    }
}
