/*
 * Shows the quality-check history for one processing id, opens per-SN records, and deletes an
 * entry once the user confirms. onCreate reads the extras written by newIntent, binds a worker to
 * historyCallback, sets up the list and then starts a load. The worker answers through
 * historyCallback, which clears the progress indicators and fills the adapter or shows a retryable
 * failure. Which request runs depends on qcMethod, both at start and on retry.
 */
package com.jaltero.modules.inspection

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.jaltero.BaseActivity
import com.jaltero.bean.QcHistory
import com.jaltero.modules.inspection.adapters.ProcedureQcHistoryAdapter
import com.jaltero.modules.inspection.workers.ProcedureQcHistoryWorker
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import com.jaltero.ncui.dialog.ProgressDialog
import kotlinx.android.synthetic.main.activity_procedure_qc_history.*

class ProcedureQcHistoryActivity : BaseActivity(), ProcedureQcHistoryAdapter.OnAdapterItemActionListener {
    val adapter by lazy { ProcedureQcHistoryAdapter(this) }
    private var qcMethod: String? = null
    private var resultValue: Int = Activity.RESULT_CANCELED
    private var worker : ProcedureQcHistoryWorker? = null

    // The worker calls this after each load. The retry branch repeats the request choice made in
    // onCreate, so the two must stay in step.
    private val historyCallback: (Boolean, String?, List<QcHistory>?) -> Unit = { success: Boolean, msg: String?, data: List<QcHistory>? ->

        ProgressDialog.dismiss()
        if (success) {
            loading_view.dismiss()
            // A null or empty list both show the empty view. With null data the adapter also keeps
            // whatever rows it already had.
            if (data != null && data.isNotEmpty()) emptyView.visibility = View.GONE else emptyView.visibility = View.VISIBLE
            data?.let { adapter.setAll(it) }
        } else loading_view.fail(msg!!) {
            if (qcMethod == "FROMSCANPRODUCTION") worker?.loadDataForMultiQc() else worker?.loadData()
        }
    }

    companion object {
        /**
         * The keys written here must match the ones read in onCreate.
         */
        fun newIntent(context: Context, processingId: Long?, qcMethod: String?, isSn: Boolean?): Intent {
            val intent = Intent(context, ProcedureQcHistoryActivity::class.java)
            intent.putExtra("processingId", processingId)
            intent.putExtra("qcMethod", qcMethod)
            intent.putExtra("isSn", isSn)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_procedure_qc_history)
        setSupportActionBar(toolbar25)
        supportActionBar!!.title = "检验历史"
        toolbar25.setNavigationOnClickListener { onBackPressed() }

        // A missing processingId reads as 0 and a missing isSn as false.
        val processingId = intent.getLongExtra("processingId", 0)
        qcMethod = intent.getStringExtra("qcMethod")
        adapter.isSn = intent.getBooleanExtra("isSn", false)

        // The callback is bound before any load runs, so the first result reaches historyCallback.
        worker = ProcedureQcHistoryWorker(this).apply {
            bind(processingId, qcMethod, historyCallback)
        }

        // Each SN record opens its own screen, keyed by the history id and its qualified flag.
        adapter.onSnRecordListener = { historyId, isQualified ->
            startActivity(QcHistorySnActivity.newIntent(this, historyId, isQualified))
        }

        adapter.listener = this
        val linearLayoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .sizeResId(R.dimen.margin_16)
                .color(Color.TRANSPARENT)
                .showLastDivider()
                .build())
        recycler_view.adapter = adapter

        // Scan-production entries load their history through the multi-QC request
        if (qcMethod == "FROMSCANPRODUCTION"){
            worker?.loadDataForMultiQc()
        } else {
            worker?.loadData()
        }
    }

    // Asks before deleting. An execution_type of 0 labels the entry as a qualified product, and
    // any other value labels it as defective.
    override fun onItemClick(position: Int, value: QcHistory) {
        val type = if (value.execution_type == 0) "合格品" else "次品"
        AlertDialog.Builder(this)
                .setMessage("确定要删除 ${value.staff!!.name} ${value.create_time} 检验的${type}吗?")
                .setTitle("提示")
                .setPositiveButton("确定") { _, _ -> worker?.delete(value) }
                .setNegativeButton("取消", null)
                .show()
    }

    override fun onDestroy() {
        // Releases the worker's binding before the activity is destroyed.
        worker!!.unBind()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Returns resultValue to the caller. This stays RESULT_CANCELED unless it is reassigned.
        setResult(resultValue)
        finish()
    }
}
