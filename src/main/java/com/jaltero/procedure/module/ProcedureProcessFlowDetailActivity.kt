/*
 * Shows one process flow record fetched by id. onCreate sends a single getProcessFlow request on
 * the io-to-main schedulers. It fills the route, quantity, time and staff views from the result,
 * or shows a toast with the failure message. The subscription is kept in a CompositeDisposable
 * that onDestroy clears.
 */
package com.jaltero.procedure.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.formatTime
import com.jaltero.procedure.module.entities.ProcessFlowDetail
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.pd_activity_process_flow_detail.*

/** One flow record of the flow panel: from which procedure to which, how much, when, by whom. */
class ProcedureProcessFlowDetailActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen directly rather than returning an intent, so the caller gets no
         * result.
         */
        fun launch(context: Context, processFlowId: Long) {
            context.startActivity(Intent(context, ProcedureProcessFlowDetailActivity::class.java).putExtra("processFlowId", processFlowId))
        }
    }

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_process_flow_detail)
        setSupportActionBar(flowToolbar)
        flowToolbar.setNavigationOnClickListener { finish() }
        ApiManager.getApiService(this).getProcessFlow(intent.getLongExtra("processFlowId", 0L))
                .compose(RxSchedulers.io_main()).subscribe(object : ResultObserver<ProcessFlowDetail>() {
                    override fun onSuccess(data: ProcessFlowDetail?) {
                        tvFlowRoute.text = "${data?.fromProcedureName} → ${data?.toProcedureName}"
                        tvFlowDetailQuantity.text = formatDecimal(data?.quantity)
                        // flowTime is multiplied by 1000 before formatting, which treats it as
                        // seconds and passes it on as milliseconds. A null flowTime sets null
                        // text, which shows as empty.
                        tvFlowTime.text = data?.flowTime?.let { formatTime(it * 1000, "yyyy-MM-dd HH:mm") }
                        tvFlowStaff.text = data?.staffName
                    }

                    override fun onFailed(code: Int, msg: String) = showToast(this@ProcedureProcessFlowDetailActivity, msg)

                    override fun onSubscribe(d: Disposable) {
                        // Kept so the request can be disposed when the screen goes.
                        disposables.add(d)
                    }
                })
    }

    override fun onDestroy() {
        // Clearing disposes the request, so a late reply does not write into the views of a
        // destroyed screen.
        disposables.clear()
        super.onDestroy()
    }
}
