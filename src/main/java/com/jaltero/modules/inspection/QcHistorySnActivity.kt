/*
 * Shows the SN records of one QC execution, loaded by QcHistorySnWorker and rendered by
 * SnRecordAdapter under a header that counts them. onCreate builds the header and list, binds the
 * worker with snRecordsCb and only then starts the first load. Pull-to-refresh and the failure
 * retry both call loadData again, and onDestroy unbinds the worker.
 */
package com.jaltero.modules.inspection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.jaltero.modules.inspection.adapters.SnRecordAdapter
import com.jaltero.modules.inspection.workers.QcHistorySnWorker
import com.jaltero.modules.procedure.entities.SnRecordsBean
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R

import kotlinx.android.synthetic.main.activity_qc_history_sn.*

class QcHistorySnActivity : AppCompatActivity() {

    private val adapter by lazy { SnRecordAdapter(this) }
    private val worker by lazy { QcHistorySnWorker(this) }
    // Chooses the header label; it is set once from the intent before any load starts.
    private var isQualified = false
    // Inflated in onCreate; snRecordsCb dereferences it with !!, so no result may arrive before
    // the header exists.
    private var headText: TextView? = null

    // Stops the refresh spinner on either outcome. On success data is taken as non-null, so 12
    // qualified records give the qualified label followed by 12. On failure error must be
    // non-null, and the retry reloads with the id already bound.
    private val snRecordsCb: (Boolean, String?, List<SnRecordsBean>?) -> Unit = { success, error, data ->
        refresh_recycler_view.endRefreshingWithSuccess()
        if (success) {
            loading_view.dismiss()
            adapter.setSnData(data)
            if (isQualified) {
                headText!!.text = "合格品  ${data!!.size}"
            } else {
                headText!!.text = "次品  ${data!!.size}"
            }
        } else {
            loading_view.fail(error!!) {
                worker.loadData()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qc_history_sn)
        setSupportActionBar(toolbar25)
        supportActionBar!!.title = "SN码列表"
        toolbar25.setNavigationOnClickListener { finish() }
        // Falls back to 0 when the extra is absent.
        val qcExecutionId = intent.getLongExtra("qcExecutionId", 0)
        isQualified = intent.getBooleanExtra("isQualified", false)
        headText = layoutInflater.inflate(R.layout.sn_record_header_view, refresh_recycler_view.headerContainer, false) as TextView
        refresh_recycler_view.addHeaderView(headText!!)
        refresh_recycler_view.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .sizeResId(R.dimen.line).colorResId(R.color.line).build())
        refresh_recycler_view.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        refresh_recycler_view.setOnRefresh {
            worker.loadData()
        }
        // Binding must come before loadData so the worker has the id and the callback for its
        // results.
        worker.bind(qcExecutionId, snRecordsCb)
        worker.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        worker.unBind()
    }

    companion object {
        fun newIntent(context: Context, qcExecutionId: Long?, isQualified: Boolean?): Intent {
            return Intent(context, QcHistorySnActivity::class.java).apply {
                putExtra("qcExecutionId", qcExecutionId)
                putExtra("isQualified", isQualified)
            }
        }
    }
}
