package com.jaltero.procedure.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.formatRelativeTime
import com.jaltero.procedure.module.entities.OperateParameter
import com.jaltero.procedure.module.entities.ProcedureDetailNewBean
import com.jaltero.procedure.module.entities.ProcedureTaskItem
import com.jaltero.procedure.module.worker.ProcessTaskWorker
import kotlinx.android.synthetic.main.pd_activity_process_details.*
import java.math.BigDecimal

/**
 * One procedure task of a product (its production order, product, made/to make, plan time) and its
 * work reporting: qualified and defective quantities (together above zero) and a comment. A report
 * reloads the task and gives RESULT_OK to the caller; the menu opens the task's reports. Below, the
 * machines working on the task, each settable to another status, and the task's flow.
 * Over it, the task's materials panel: pick or return its materials and WIP.
 */
@Route(path = "/procedure/ProcessDetailsActivity")
class ProcessDetailsActivity : BaseActivity() {

    companion object {
        /** showReport: straight to the report form (the list's report button). */
        fun newIntentN(context: Context, productsPSectionId: Long?, productionOrderId: Long?, itemId: String?, showReport: Boolean = false): Intent =
                Intent(context, ProcessDetailsActivity::class.java)
                        .putExtra("productsPSectionId", productsPSectionId ?: 0L)
                        .putExtra("productionOrderId", productionOrderId ?: 0L)
                        .putExtra("rootItemId", itemId)
                        .putExtra("showReport", showReport)
    }

    private val worker by lazy { ProcessTaskWorker(this) }
    private val taskId get() = intent.getLongExtra("productsPSectionId", 0L)
    private var task: ProcedureTaskItem? = null
    private var procedure: ProcedureDetailNewBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_process_details)
        setSupportActionBar(processToolbar)
        processToolbar.setNavigationOnClickListener { finish() }
        DelayClick(btnReport).onClick { report() }
        if (intent.getBooleanExtra("showReport", false)) etQualified.requestFocus()
        processFacility.mOnGetTaskMachineList = { loadMachines() }
        processFacility.mOnGotoLookMoreRecord = {
            startActivity(ProcedureMachineOperateRecordActivity.newIntent(this, it, null, taskId))
        }
        processFacility.mOnUpdateMachineStatus = { machineId, status, _ ->
            worker.setMachineStatus(machineId ?: 0L, status) { success, msg ->
                showToast(this, if (success) "设置成功" else msg)
                loadMachines()
            }
        }
        DelayClick(btnMaterial).onClick { openMaterial() }
        initMaterial()
        load()
        loadMachines()
    }

    /** The materials panel: its lists come from the worker, its pick or return goes to it. */
    private fun initMaterial() {
        materialLayout.onConfirm = { operate(it) }
        materialLayout.onPickWipRequest = { itemId, procedureId, taskId ->
            worker.loadPickWips(itemId, procedureId, taskId) { success, msg, list ->
                if (success) materialLayout.setPickWipList(ArrayList(list.orEmpty())) else showToast(this, msg)
            }
        }
        materialLayout.onReturnWipRequest = { taskId ->
            worker.loadReturnWips(taskId ?: 0L) { success, msg, list ->
                if (success) materialLayout.setReturnWips(ArrayList(list.orEmpty())) else showToast(this, msg)
            }
        }
        materialLayout.onPopupListener = {}
        materialLayout.onSearchWips2Process = { text, page ->
            worker.loadWipProcedures(text, page) { success, msg, list ->
                if (success) materialLayout.setAllTasks(list) else showToast(this, msg)
            }
        }
        materialLayout.attachActivity(this)
    }

    private fun openMaterial() {
        materialLayout.setData(procedure ?: return, 0)
        materialLayout.visibility = View.VISIBLE
    }

    /** Sends a pick or return, then shows the task's materials (or WIP) again as they now stand. */
    private fun operate(parameter: OperateParameter) = worker.operateMaterial(parameter) { success, msg ->
        if (!success) {
            showToast(this, msg)
            return@operateMaterial
        }
        showToast(this, "操作成功")
        if (parameter.operateType != 0x2 && parameter.operateType != 0x3) materialLayout.refreshMaterial()
        else worker.loadProcedure(task?.worProcedureId ?: 0L) { ok, _, data ->
            if (ok && data != null) {
                procedure = data
                materialLayout.setData(data, parameter.operateType)
            }
        }
    }

    /** The machines panel: shown once the task has machines. */
    private fun loadMachines() = worker.loadMachines(taskId) { success, msg, list ->
        if (!success) showToast(this, msg)
        else if (!list.isNullOrEmpty()) processFacility.setTaskMachineList(list)
    }

    private fun load() = worker.loadTask(taskId) { success, msg, data ->
        if (!success || data == null) {
            showToast(this, msg)
            return@loadTask
        }
        task = data
        val unit = if (data.item?.punit.isNullOrBlank()) data.item?.unit ?: "" else data.item?.punit
        tvProductionCodeName.text = "${data.item?.code} | ${data.item?.name}"
        tvBillNumber.text = data.porderNumber
        tvProgress.text = "${formatDecimal(data.producedNum)}/${formatDecimal(data.ideallyProductNum)}$unit"
        tvPlanTime.text = formatRelativeTime(data.planStartTime, data.planEndTime, data.isSimpleTime == 0)
        data.worProcedureId?.let { loadFlow(it, data.isSimpleTime == 0) }
    }

    /** The flow panel: the procedures before this one, this one, where the work goes. */
    private fun loadFlow(worProcedureId: Long, useHour: Boolean) = worker.loadProcedure(worProcedureId) { success, msg, procedure ->
        if (!success || procedure == null) {
            showToast(this, msg)
            return@loadProcedure
        }
        this.procedure = procedure
        processFlow.visibility = View.VISIBLE
        processFlow.setProcessFlowView(procedure)
        processFlow.showStream(procedure.direction, useHour)
    }

    private fun report() {
        val qualified = etQualified.text.toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
        val defective = etDefective.text.toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
        if (qualified.signum() < 0 || defective.signum() < 0 || qualified.add(defective).signum() <= 0) {
            showToast(this, "请输入报工数量")
            return
        }
        // the product comes from the caller (rootItemId, or itemId as the scan screen names it)
        val itemId = (intent.getStringExtra("rootItemId") ?: intent.getStringExtra("itemId") ?: task?.itemId)?.toLongOrNull()
        worker.report(taskId, intent.getLongExtra("productionOrderId", 0L), itemId, null,
                qualified, defective, etReportComments.text.toString()) { success, msg ->
            if (success) {
                showToast(this, "报工成功")
                etQualified.setText("")
                etDefective.setText("")
                etReportComments.setText("")
                setResult(Activity.RESULT_OK)
                load()
            } else {
                showToast(this, msg)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.pd_process_details_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_history) {
            startActivityForResult(ProcessTaskHistoryActivity.newIntent(this, taskId, task?.item?.punit?.takeIf { it.isNotBlank() } ?: task?.item?.unit, 0, false), 1)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // a deleted report changes the task's quantities
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            load()
        }
    }

    override fun onDestroy() {
        worker.cancel()
        super.onDestroy()
    }
}
