/*
 * Reads the task id and three display options from the launch intent, passes the options to the
 * adapter, and loads the reports through ProcessTaskWorker, whose callback gives success, a
 * message and the list. The adapter reports row taps and delete requests back through its
 * listener, which is this activity. A confirmed delete goes through the same worker. On success
 * the caller's result becomes RESULT_OK and the list is fetched again rather than edited in place.
 * The worker is cancelled in onDestroy.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.adapter.ProcessTaskHistoryAdapter
import com.jaltero.procedure.module.entities.ProcessTaskHistoryItem
import com.jaltero.procedure.module.worker.ProcessTaskWorker
import kotlinx.android.synthetic.main.pd_activity_recycler_list.*

/**
 * The work reports of a procedure task: newest as the server gives them; a report in state 2, 5
 * or 8 can be deleted (after a confirm), which returns RESULT_OK to the caller; with serial-number
 * reporting a report shows its serial numbers.
 */
@Route(path = "/procedure/ProcessTaskHistoryActivity")
class ProcessTaskHistoryActivity : BaseActivity(), ProcessTaskHistoryAdapter.OnAdapterItemActionListener {

    companion object {
        /**
         * The task id goes in under "productsPSectionId", the key onCreate reads back; a null id
         * comes back there as 0.
         */
        fun newIntent(context: Context, worPtId: Long?, unit: String?, snWorkReport: Int, isRepairRecord: Boolean): Intent =
                Intent(context, ProcessTaskHistoryActivity::class.java)
                        .putExtra("productsPSectionId", worPtId)
                        .putExtra("unit", unit)
                        .putExtra("snWorkReport", snWorkReport)
                        .putExtra("isRepairRecord", isRepairRecord)
    }

    private val worker by lazy { ProcessTaskWorker(this) }
    private val adapter by lazy { ProcessTaskHistoryAdapter(this) }
    // Holds 0 until onCreate reads the intent; the first load and every reload after a delete use
    // it.
    private var worPtId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_recycler_list)
        setSupportActionBar(listToolbar)
        listToolbar.setNavigationOnClickListener { finish() }
        worPtId = intent.getLongExtra("productsPSectionId", 0L)
        // These adapter settings are made before the adapter is attached and before the first
        // load, so the first bound rows already use them; a missing unit becomes an empty string.
        adapter.unit = intent.getStringExtra("unit") ?: ""
        adapter.snWorkReport = intent.getIntExtra("snWorkReport", 0)
        adapter.isRepairRecord = intent.getBooleanExtra("isRepairRecord", false)
        adapter.listener = this
        rvItems.layoutManager = LinearLayoutManager(this)
        rvItems.adapter = adapter
        load()
    }

    private fun load() {
        // On failure the rows already shown stay and only the message is toasted.
        worker.loadHistory(worPtId) { success, msg, list ->
            if (success) adapter.setAll(list) else showToast(this, msg)
        }
    }

    override fun onItemClick(position: Int, value: ProcessTaskHistoryItem) {
        // The serial numbers are listed with no item click action; a report with null sns opens an
        // empty list.
        AlertDialog.Builder(this).setTitle("序列号")
                .setItems(value.sns.orEmpty().toTypedArray(), null)
                .setPositiveButton("确定", null)
                .show()
    }

    override fun onItemDelete(position: Int, value: ProcessTaskHistoryItem) {
        // Nothing is sent until the positive button is pressed, and a null report id is sent as 0.
        AlertDialog.Builder(this).setMessage("确定删除该报工记录吗？")
                .setPositiveButton("确定") { _, _ ->
                    worker.delete(value.id ?: 0) { success, msg ->
                        if (success) {
                            // Once any delete succeeds the result stays RESULT_OK, as nothing here
                            // resets it.
                            setResult(Activity.RESULT_OK)
                            load()
                        } else {
                            showToast(this, msg)
                        }
                    }
                }
                .setNegativeButton("取消", null)
                .show()
    }

    override fun onDestroy() {
        worker.cancel()
        super.onDestroy()
    }
}
