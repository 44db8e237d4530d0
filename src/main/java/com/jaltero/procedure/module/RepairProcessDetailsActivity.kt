/*
 * Every request goes through call(), which applies io_main, gives the response data to a callback
 * on success, toasts the message on failure and keeps the subscription for onDestroy to dispose.
 * load() fills the product, bill and progress from getProcedureRepair. report() checks the two
 * quantities and sends addRepairJobBooking. On success it clears the inputs, sets RESULT_OK and
 * runs load() again so the progress shows the new count.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.module.entities.ProcedureTaskItem
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.pd_activity_process_details.*
import java.math.BigDecimal

/**
 * One repair task (ARouter, extra repairId): its product, bill and repaired / to repair, and work
 * reporting on it (qualified and defective, together above zero, and a comment); a report reloads
 * it and gives RESULT_OK to the caller.
 */
@Route(path = "/procedure/RepairProcessDetailsActivity")
class RepairProcessDetailsActivity : BaseActivity() {

    private val disposables = CompositeDisposable()
    private val api get() = ApiManager.getApiService(this)
    /**
     * Both are getters, so the service and the id are read again on each use; a missing id reads
     * as 0.
     */
    private val repairId get() = intent.getLongExtra("repairId", 0L)

    /**
     * The callback runs only on success and may get null data; failures never reach it.
     */
    private fun <T> call(observable: Observable<DataResp<T>>, callback: (T?) -> Unit) {
        observable.compose(RxSchedulers.io_main()).subscribe(object : ResultObserver<T>() {
            override fun onSuccess(data: T?) = callback(data)
            override fun onFailed(code: Int, msg: String) = showToast(this@RepairProcessDetailsActivity, msg)
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_process_details)
        setSupportActionBar(processToolbar)
        supportActionBar?.title = "返修报工"
        processToolbar.setNavigationOnClickListener { finish() }
        DelayClick(btnReport).onClick { report() }
        load()
    }

    private fun load() = call(api.getProcedureRepair(repairId)) { data ->
        tvProductionCodeName.text = "${data?.item?.code} | ${data?.item?.name}"
        tvBillNumber.text = data?.porderNumber
        // Shows produced/should-repair, each through formatDecimal, followed right away by the
        // unit, which is left off when the item or unit is null.
        tvProgress.text = "${formatDecimal(data?.producedNum)}/${formatDecimal(data?.shouldRepairNum)}${data?.item?.unit ?: ""}"
    }

    private fun report() {
        val qualified = etQualified.text.toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
        val defective = etDefective.text.toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
        // Blank or non-numeric input counts as 0. Each quantity must be at least 0 and their sum
        // above 0: "2" and blank passes, "0" and "0" fails, and "-1" and "3" fails though the sum
        // is 2.
        if (qualified.signum() < 0 || defective.signum() < 0 || qualified.add(defective).signum() <= 0) {
            showToast(this, "请输入报工数量")
            return
        }
        call(api.addRepairJobBooking(repairId, qualified, defective, etReportComments.text.toString())) {
            showToast(this, "报工成功")
            // Inputs are cleared only on success, so a failed report keeps them for another try.
            etQualified.setText("")
            etDefective.setText("")
            etReportComments.setText("")
            setResult(Activity.RESULT_OK)
            load()
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
