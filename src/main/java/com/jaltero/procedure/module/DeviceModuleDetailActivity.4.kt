package com.jaltero.procedure.module

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.formatTime
import com.jaltero.procedure.module.entities.MachineOrderInfo
import lecho.lib.hellocharts.view.LineChartView

class DeviceModuleDetailActivity : BaseActivity() {

    private val mTaskList: List<MachineOrderInfo>

    private var mSettingItem: MenuItem? = null

    private fun initUI() {
        findViewById<View>(R.id.v_produce_speed_line).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#006FFF"))
        findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.VISIBLE
        findViewById<LineChartView>(R.id.lcv_chart).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_legend).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_chart_hour).setTextColor(Color.parseColor("#006FFF"))

        DelayClick(findViewById<RelativeLayout>(R.id.ll_switch_num)).onClick {
            refreshTaskDialog()
        }

        findViewById<Button>(R.id.btn_work_down).isEnabled = false
        // 作业按钮
        findViewById<Button>(R.id.btn_work).isEnabled = false
        // With a current task, machineErrorStatus is not called, so the error button keeps the
        // disabled state set above.
        if (mWorker.currentTaskInfo == null) {
            findViewById<Button>(R.id.btn_work).isEnabled = false
            processFrequencyStatus(false)
            machineErrorStatus(false)
        } else {
            findViewById<Button>(R.id.btn_work).isEnabled = true
            processFrequencyStatus(true)
        }

        // 调试工具
        DelayClick(findViewById<Button>(R.id.debugStopBtn)).onClick {
            // Debug toggle: statuses 1, 2 and 3 go to 0, statuses 0 and 4 go to 1; a null detail
            // or any other value does nothing.
            when (mWorker.machineDetail?.machineStatus) {
                1, 2, 3 -> {
                    updateMachineStatus(0)
                }
                0, 4 -> {
                    updateMachineStatus(1)
                }
            }
        }

        DelayClick(findViewById<Button>(R.id.startPauseBtn)).onClick {
            // Status 2 goes to 3, while 0, 1, 3 and 4 go to 2; null does nothing.
            when (mWorker.machineDetail?.machineStatus) {
                0, 1, 3, 4 -> {
                    updateMachineStatus(2)
                }
                2 -> {
                    updateMachineStatus(3)
                }
            }
        }

        //end调试工具
        // 异常按钮
        DelayClick(findViewById<Button>(R.id.btn_work_down)).onClick { updateMachineStatus(4) }
        // 作业按钮
        DelayClick(findViewById<Button>(R.id.btn_work)).onClick {
            // Disabled on tap so repeated taps cannot start the prepare screen twice; the two
            // launch paths re-enable it 2000 ms later.
            findViewById<Button>(R.id.btn_work).setCanClick(false)
            when {
                mWorker.currentTaskInfo == null -> {
                    mWorker.currentTaskInfo?.let { task ->
                        removeAllObserver<Any>()
                        TaskPrepareActivity.getIntent(
                            this,
                            task.workOrderNumberId,
                            task.itemId,
                            task.itemSkuId
                        )?.let {
                            findViewById<Button>(R.id.btn_work).postDelayed({
                                findViewById<Button>(R.id.btn_work).setCanClick(true)
                            }, 2000)
                            startActivity(it)
                        }
                    }
                }
                // Runs for any status except 0 and 3, including when machineDetail is null,
                // because null compares unequal to both; this path passes task.id to the prepare
                // screen.
                mWorker.machineDetail?.machineStatus != 0 && mWorker.machineDetail?.machineStatus != 3 -> {
                    mWorker.currentTaskInfo?.let { task ->
                        removeAllObserver<Any>()
                        TaskPrepareActivity.getIntent(this, task.workOrderNumberId, task.itemId, task.itemSkuId, task.id)?.let {
                            findViewById<Button>(R.id.btn_work).postDelayed({
                                findViewById<Button>(R.id.btn_work).setCanClick(true)
                            }, 2000)
                            startActivity(it)
                        }
                    }
                }
                else -> {
                    mWorker.currentTaskInfo?.let {
                        findViewById<Button>(R.id.btn_work).setCanClick(false)
                        updateMachineStatus(2)
                    }
                }
            }
        }
    }

    private fun refreshTaskDialog() {

        // Tasks whose workOrderId equals the current task's worOrderId are left out; the dialog
        // opens only when at least one remains.
        val canSwitchTask = mTaskList.filterNot { it.workOrderId == mWorker.currentTaskInfo?.worOrderId }
        if (canSwitchTask.isNotEmpty()) {
            mSwitchProductionBottomDialog.setData(canSwitchTask.toMutableList())
            mSwitchProductionBottomDialog.show(supportFragmentManager, "switchProduction")
            // The header shows the first remaining task.
            setCanChangeTask(canSwitchTask[0])
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setCanChangeTask(machineOrderInfo: MachineOrderInfo) {
        findViewById<TextView>(R.id.tv_switch_num).text = machineOrderInfo.workOrderNumber
        // Shows done over total, for example 5 of 20 as "5/20".
        findViewById<TextView>(R.id.tvProgress).text = "${formatDecimal(machineOrderInfo.jbkQuantity)}/${formatDecimal(machineOrderInfo.totalQuantity)}"
        findViewById<TextView>(R.id.tvProductionName).text = "${machineOrderInfo.item?.code}|${machineOrderInfo.item?.name}"
        // Plan times are multiplied by 1000 to turn seconds into milliseconds, so 1000 becomes
        // 1000000.
        findViewById<TextView>(R.id.tvTime).text =
            formatTime(machineOrderInfo.planStartTime * 1000, "MM.dd HH:mm") + " - " + formatTime(machineOrderInfo.planEndTime * 1000, "MM.dd HH:mm")

    }

    /**
     * 设备异常
     */
    private fun machineErrorStatus(enable: Boolean) {
        findViewById<Button>(R.id.btn_work_down).isEnabled = enable
        if (enable) {
            findViewById<Button>(R.id.btn_work_down).setTextColor(Color.parseColor("#FFF5222D"))
        } else {
            findViewById<Button>(R.id.btn_work_down).setTextColor(Color.parseColor("#FFEEEEEE"))
        }


    }

    /**
     * 工序变频
     */
    private fun processFrequencyStatus(enable: Boolean) {
        // Before the menu item exists, mSettingItem is null and the visibility change is skipped.
        mSettingItem?.setVisible(enable)
    }

    /**
     * 自动变频
     */
    private fun autoProcessStatus(start: Boolean) {
        // While auto mode runs, the error and work buttons are disabled and the operate buttons
        // hidden; stopping reverses all three.
        machineErrorStatus(!start)
        findViewById<Button>(R.id.btn_work).isEnabled = !start
        findViewById<LinearLayout>(R.id.operateBtns).visibility = if (start) View.GONE else View.VISIBLE
    }


    private val mRefreshHandler: Handler

    private fun startRefreshTime() {
        mRefreshHandler.postDelayed(refreshStateTimeRunnable, 1000)
    }

    private fun startRefresh() {
        // The timer runnable fires after 60000 ms, one minute.
        mRefreshHandler.postDelayed(refreshTimerRunnable, 1000 * 60)
    }

    private fun endRefresh() {
        // Both runnables are removed; removing one that is not queued does nothing.
        mRefreshHandler.removeCallbacks(refreshTimerRunnable)
        mRefreshHandler.removeCallbacks(refreshStateTimeRunnable)
    }


    private val refreshStateTimeRunnable: Runnable
    private val refreshTimerRunnable: Runnable

}
