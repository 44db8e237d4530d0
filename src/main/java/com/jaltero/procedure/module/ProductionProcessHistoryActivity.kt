/*
 * Reads the machine id and name from the intent and asks the API once for that machine's operate
 * logs. Each log is shown as one text line in a plain ArrayAdapter list. io_main switches the
 * request's threads, and the subscription is added to a CompositeDisposable that onDestroy clears.
 * On failure only a toast shows and the list stays empty.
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
import com.jaltero.procedure.formatTime
import com.jaltero.procedure.module.adapter.ProcessMachineAdapter
import com.jaltero.bean.ProcedureMachineLogItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.pd_activity_list.*

/** A machine's operation history over all its tasks (status, time, staff, note), newest first: the first 30. */
class ProductionProcessHistoryActivity : BaseActivity() {

    companion object {
        /**
         * Does nothing without a context; a null machine id is stored as 0.
         */
        fun launch(context: Context?, machineId: Long?, machineName: String?, fromModule: Boolean) {
            context ?: return
            context.startActivity(Intent(context, ProductionProcessHistoryActivity::class.java)
                    .putExtra("machineId", machineId ?: 0L)
                    .putExtra("machineName", machineName)
                    .putExtra("fromModule", fromModule))
        }
    }

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_list)
        setSupportActionBar(listToolbar)
        supportActionBar?.title = intent.getStringExtra("machineName")
        listToolbar.setNavigationOnClickListener { finish() }
        ApiManager.getApiService(this).machineOperateLogs(intent.getLongExtra("machineId", 0L), null, null, 0, 30)
                .compose(RxSchedulers.io_main()).subscribe(object : ResultObserver<List<ProcedureMachineLogItem>>() {
                    override fun onSuccess(data: List<ProcedureMachineLogItem>?) {
                        // Each line joins up to four parts with two spaces. The parts are the
                        // status text found by index in ProcessMachineAdapter.STATUS_TEXT (a null
                        // or out-of-range status gives an empty part), the formatted time, the
                        // staff name and the comment. Empty parts are dropped, so a log with no
                        // status or time, staff S and comment C shows as "S  C".
                        lvItems.adapter = ArrayAdapter(this@ProductionProcessHistoryActivity, android.R.layout.simple_list_item_1,
                                data.orEmpty().map { log ->
                                    listOf(ProcessMachineAdapter.STATUS_TEXT.getOrNull(log.machineStatus ?: -1) ?: "",
                                            log.operateDate?.let { formatTime(it, "yyyy-MM-dd HH:mm") } ?: "",
                                            log.staffName ?: "", log.comment ?: "").filter { it.isNotEmpty() }.joinToString("  ")
                                })
                    }

                    override fun onFailed(code: Int, msg: String) = showToast(this@ProductionProcessHistoryActivity, msg)

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
