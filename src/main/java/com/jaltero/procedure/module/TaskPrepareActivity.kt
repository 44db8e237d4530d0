/*
 * Wires the report button through DelayClick to report(). report() checks the two quantities and
 * sends them, with the four ids from the intent, through ProcessTaskWorker.report. On success the
 * caller gets RESULT_OK and the screen closes; on failure a toast shows and the inputs stay.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.worker.ProcessTaskWorker
import kotlinx.android.synthetic.main.pd_activity_task_prepare.*
import java.math.BigDecimal

/**
 * Work reporting on a procedure task: qualified and defective quantities (together above zero)
 * and a comment; a report closes the screen with RESULT_OK.
 */
class TaskPrepareActivity : BaseActivity() {

    companion object {
        /** The report screen of the task of that work order and product; null without a work order. */
        fun getIntent(context: Context, workOrderNumberId: Long?, itemId: Long?, itemSkuId: Long?, taskId: Long? = null): Intent? {
            if (workOrderNumberId == null) return null
            // A null itemId, itemSkuId or taskId is stored as null and read back in report() as 0.
            return Intent(context, TaskPrepareActivity::class.java)
                    .putExtra("workOrderNumberId", workOrderNumberId)
                    .putExtra("itemId", itemId)
                    .putExtra("itemSkuId", itemSkuId)
                    .putExtra("taskId", taskId)
        }
    }

    private val worker by lazy { ProcessTaskWorker(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_task_prepare)
        setSupportActionBar(prepareToolbar)
        prepareToolbar.setNavigationOnClickListener { finish() }
        DelayClick(btnReport).onClick { report() }
    }

    private fun report() {
        val qualified = etQualified.text.toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
        val defective = etDefective.text.toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
        // Blank or non-numeric input counts as 0. Each quantity must be 0 or more and the sum
        // above 0, so "0" and "1.5" passes while "-2" and "5" fails.
        if (qualified.signum() < 0 || defective.signum() < 0 || qualified.add(defective).signum() <= 0) {
            showToast(this, "请输入报工数量")
            return
        }
        worker.report(intent.getLongExtra("taskId", 0L), intent.getLongExtra("workOrderNumberId", 0L),
                intent.getLongExtra("itemId", 0L), intent.getLongExtra("itemSkuId", 0L),
                qualified, defective, etReportComments.text.toString()) { success, msg ->
            if (success) {
                showToast(this, "报工成功")
                // The result is set before finish() so it reaches the caller.
                setResult(Activity.RESULT_OK)
                finish()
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
