/*
 * Reads the task id and bill number from the intent, titles the toolbar with the bill number and
 * the repair-task label, and fetches the task's repairs once from getProcedureRepairs. Each
 * ProcedureTaskItem becomes one text line in a plain ArrayAdapter list; failures only toast. The
 * subscription is kept in a CompositeDisposable cleared in onDestroy.
 */
package com.jaltero.procedure.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.module.entities.ProcedureTaskItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.pd_activity_list.*

/** The repair tasks of a procedure task (the list's repair button): product, repaired / to repair. */
class RepairTasksActivity : BaseActivity() {

    companion object {
        /**
         * A null task id is stored as 0, which the request then uses.
         */
        fun newIntent(context: Context, productsPSectionId: Long?, porderNumber: String?): Intent =
                Intent(context, RepairTasksActivity::class.java)
                        .putExtra("productsPSectionId", productsPSectionId ?: 0L)
                        .putExtra("porderNumber", porderNumber)
    }

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_list)
        setSupportActionBar(listToolbar)
        // A missing bill number leaves the title starting with the space.
        supportActionBar?.title = "${intent.getStringExtra("porderNumber") ?: ""} 返修任务"
        listToolbar.setNavigationOnClickListener { finish() }
        ApiManager.getApiService(this).getProcedureRepairs(intent.getLongExtra("productsPSectionId", 0L))
                .compose(RxSchedulers.io_main()).subscribe(object : ResultObserver<List<ProcedureTaskItem>>() {
                    override fun onSuccess(data: List<ProcedureTaskItem>?) {
                        // Line shape: code | name, two spaces, then produced/should-repair, each
                        // through formatDecimal, without a unit.
                        lvItems.adapter = ArrayAdapter(this@RepairTasksActivity, android.R.layout.simple_list_item_1,
                                data.orEmpty().map { "${it.item?.code} | ${it.item?.name}  ${formatDecimal(it.producedNum)}/${formatDecimal(it.shouldRepairNum)}" })
                    }

                    override fun onFailed(code: Int, msg: String) = showToast(this@RepairTasksActivity, msg)

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    override fun onDestroy() {
        // Clearing disposes a request still in flight when the screen closes.
        disposables.clear()
        super.onDestroy()
    }
}
