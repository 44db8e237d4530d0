/*
 * Lists the tasks of one procedure under the filter passed in the intent and lets the user untick
 * some before dividing them. onCreate copies the extras onto a ProcedureTasksWorker. Its products
 * callback keeps asking for the next page until a short one arrives, and only then fills the
 * multiple-choice list with every row ticked. The confirm button passes the ticked task ids to
 * DivideWorkActivity, and only that screen's CODE_ASSIGN_SUCCESS result closes this one with
 * RESULT_OK.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.entities.ProcedureTaskItem
import com.jaltero.procedure.module.worker.ProcedureTasksWorker
import kotlinx.android.synthetic.main.pd_activity_pick_list.*

/**
 * Dividing a procedure's tasks: the tasks of the filter the caller had (report status, division
 * status, dates), all ticked; the ticked ones go on to DivideWorkActivity, whose success closes
 * this screen with RESULT_OK.
 */
class AssignWorkerActivity : BaseActivity() {

    companion object {
        const val CODE_DIVIDE = 1

        /**
         * A null datePair puts null date extras, so onCreate sets no date filter.
         */
        fun newIntent(context: Context, procedureId: Long, status: Int, shareStatus: Int, datePair: Pair<String, String>?, from: Int): Intent =
                Intent(context, AssignWorkerActivity::class.java)
                        .putExtra("procedureId", procedureId)
                        .putExtra("status", status)
                        .putExtra("shareStatus", shareStatus)
                        .putExtra("start", datePair?.first)
                        .putExtra("end", datePair?.second)
                        .putExtra("from", from)
    }

    private val worker by lazy { ProcedureTasksWorker(this) }
    private val tasks = ArrayList<ProcedureTaskItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_pick_list)
        setSupportActionBar(listToolbar)
        btnConfirm.text = "分工"
        listToolbar.setNavigationOnClickListener { finish() }
        lvItems.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        worker.initParam(intent.getLongExtra("procedureId", 0L))
        worker.status = intent.getIntExtra("status", 0)
        worker.shareStatus = intent.getIntExtra("shareStatus", 0)
        // Only a start date turns the date filter on. A missing end becomes an empty string, and
        // dateStatusw is set to 2, the same value BatchWorkActivity sets when it has a start.
        intent.getStringExtra("start")?.let {
            worker.dataPairw = Pair(it, intent.getStringExtra("end") ?: "")
            worker.dateStatusw = 2
        }
        // every page, until a short one
        worker.setProductsCb { ok, msg, set ->
            if (!ok) {
                showToast(this, "$msg")
                return@setProductsCb
            }
            tasks.addAll(set?.productsPSecInfos.orEmpty())
            // A full page means more may follow, so the next page index is tasks.size / PAGE_SIZE;
            // with PAGE_SIZE 20 and 40 rows loaded, page 2 is asked for next. Every earlier page
            // is full, so the division is exact. When the total is a multiple of PAGE_SIZE, a
            // final empty page ends the loop.
            if (set?.productsPSecInfos.orEmpty().size == ProcedureTasksWorker.PAGE_SIZE) {
                worker.loadProducts(tasks.size / ProcedureTasksWorker.PAGE_SIZE)
                return@setProductsCb
            }
            lvItems.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice,
                    tasks.map { "${it.porderNumber}  ${it.item?.code} | ${it.item?.name}" })
            // Rows are built from tasks in order, so list position i is tasks[i], which divide
            // relies on.
            tasks.indices.forEach { lvItems.setItemChecked(it, true) }
        }
        worker.loadProducts(0)
        btnConfirm.setOnClickListener { divide() }
    }

    private fun divide() {
        // Tasks without a productsPSectionId are dropped from the ids.
        val ids = tasks.filterIndexed { i, _ -> lvItems.isItemChecked(i) }.mapNotNull { it.productsPSectionId }
        if (ids.isEmpty()) {
            showToast(this, "请选择任务")
            return
        }
        startActivityForResult(DivideWorkActivity.newIntent(this, ids, intent.getLongExtra("procedureId", 0L), null, null), CODE_DIVIDE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE_DIVIDE && resultCode == DivideWorkActivity.CODE_ASSIGN_SUCCESS) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        worker.cancel()
        super.onDestroy()
    }
}
