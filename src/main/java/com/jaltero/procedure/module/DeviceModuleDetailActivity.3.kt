package com.jaltero.procedure.module

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.entities.AutoProduceSpeedBean
import com.jaltero.procedure.module.entities.MachineOrderInfo
import com.jaltero.procedure.module.entities.MachineTaskEntity
import com.jaltero.procedure.module.entities.ModuleMachineDetailBean
import com.jaltero.procedure.module.entities.ProcedureMachineItem

class DeviceModuleDetailActivity : BaseActivity() {

    private var mModuleId: String? = null
    private var mProcedureId: Long? = 0
    private var mMachineId: Long? = null

    private val mTaskList: List<MachineOrderInfo> = ArrayList()

    private var mResultType = -1

    private var mAutoWork = false

    private val mMachineDetailCb: (success: Boolean, msg: String, data: ProcedureMachineItem?) -> Unit
    private val mModuleDetailCb: (success: Boolean, msg: String, data: ModuleMachineDetailBean?) -> Unit
    private val mProcessStatisticCb: (success: Boolean, msg: String, data: AutoProduceSpeedBean?) -> Unit
    private val mQualifiedStatisticCb: (success: Boolean, msg: String, data: AutoProduceSpeedBean?) -> Unit
    private val mUsedStatisticCb: (success: Boolean, msg: String, data: AutoProduceSpeedBean?) -> Unit

    private fun initEvent() {
        mSwitchProductionBottomDialog.setOnDialogDismissListener {
            mResultType = -1
            mWorker.updateTaskInfo(it)
            initTaskState()
            loadData()
            // Switch candidates are the tasks whose work order differs from the current task. The
            // first one is offered, and the counter row is hidden when there are none.
            val taskList = mTaskList.filter {
                (it.workOrderId != mWorker.getCurrentTaskInfo()?.worOrderId)
            }

            if (taskList.isNotEmpty()) {
                setCanChangeTask(taskList[0])// 第一个可切换任务
                findViewById<RelativeLayout>(R.id.ll_switch_num).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.ll_switch_num).visibility = View.GONE
            }
        }
        // 作业指导
        DelayClick(findViewById<Button>(R.id.btnGuidance)).onClick {
            if (mWorker.getCurrentTaskInfo() != null) {
                startActivity(TaskGuidanceActivity.newIntent(this, mWorker.getCurrentTaskInfo()?.worProcedureId))
            } else {
                showToast(this, "当前未选中任务")
            }
        }
        // 查看图纸
        DelayClick(findViewById<LinearLayout>(R.id.llShowDrawing)).onClick {
            if (mWorker.getCurrentTaskInfo() != null) {
                // Only warns when the current task has no drawings
                val imageList = mWorker.getCurrentTaskInfo()?.imageList
                if (imageList == null || imageList.isEmpty()) {
                    showToast(this, "未上传设计图纸")
                }
            } else {
                showToast(this, "当前未选中任务")
            }
        }
        // 下拉刷新界面
        findViewById<SwipeRefreshLayout>(R.id.srlRefresh).setOnRefreshListener {
            loadData()
        }
        // Pull-to-refresh is enabled only while the scroll view is at its top, so dragging down
        // mid-list scrolls the content instead of triggering a reload.
        findViewById<ScrollView>(R.id.scrollView).viewTreeObserver.addOnScrollChangedListener {
            findViewById<SwipeRefreshLayout>(R.id.srlRefresh).isEnabled =
                    findViewById<ScrollView>(R.id.scrollView).scrollY == 0
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 3 is handled before the RESULT_OK check, so it refreshes the first-check state
        // and reloads even when the child screen was cancelled.
        if (requestCode == 3) {
            mWorker.getProcedureDetail { success, _, procedure ->
                if (success) {
                    // Only qcMethodType 1 changes the button: headQcStatus 1, 0 and -1 map to
                    // three labels. Any other status leaves the label and the cached status as
                    // they were.
                    if (procedure?.qcMethodType == 1 && procedure.headQcStatus == 1) {
                        mWorker.getCurrentTaskInfo()?.headQcStatus = 1
                        findViewById<Button>(R.id.btn_work).text = "报工"
                    } else if (procedure?.qcMethodType == 1 && procedure.headQcStatus == 0) {
                        mWorker.getCurrentTaskInfo()?.headQcStatus = 0
                        findViewById<Button>(R.id.btn_work).text = "首检中"
                    } else if (procedure?.qcMethodType == 1 && procedure.headQcStatus == -1) {
                        mWorker.getCurrentTaskInfo()?.headQcStatus = -1
                        findViewById<Button>(R.id.btn_work).text = "首检报工"
                    }
                }
            }
            loadData()
        }
        // Requests 1, 2 and 4 act only on RESULT_OK. A cancelled result leaves the current state
        // untouched.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            1 -> {
                mResultType = -1
                loadData()
            }
            2 -> {
                mResultType = -1
                // On RESULT_OK this request expects result data to be present; a null Intent
                // throws here.
                mWorker.updateTaskInfo(data!!.getParcelableExtra("taskInfo") as MachineTaskEntity?)

                initTaskState()
                loadData()
            }
            4 -> {
                mResultType = -1
                // A missing extra or null data counts as manual mode (false).
                mAutoWork = data?.getBooleanExtra("autoAssign", false)?:false
                machineErrorStatus(!mAutoWork)
                // In auto mode the report button is disabled and the operate buttons are hidden;
                // manual mode restores both.
                findViewById<Button>(R.id.btn_work).isEnabled = !mAutoWork
                findViewById<LinearLayout>(R.id.operateBtns).visibility = if (mAutoWork) View.GONE else View.VISIBLE
                autoProcessStatus(mAutoWork)
                loadData()
            }
        }
    }

    private fun initParams() {
        mModuleId = intent.getStringExtra("moduleId")
        // getLongExtra falls back to 0, so after this mMachineId is 0 rather than null when the
        // extra is absent.
        mMachineId = intent.getLongExtra("mMachineId", 0L)
        val currentTask: MachineTaskEntity? = intent.getParcelableExtra("currentTask")
        mProcedureId = intent.getLongExtra("procedureId", 0L)

        mWorker.initParam(mMachineId, mModuleId, currentTask)
        mWorker.machineDetailCb = mMachineDetailCb
        mWorker.moduleDetailCb = mModuleDetailCb
        mWorker.processStatisticCb = mProcessStatisticCb
        mWorker.qualifiedStatisticCb = mQualifiedStatisticCb
        mWorker.usedStatisticCb = mUsedStatisticCb
    }
}
