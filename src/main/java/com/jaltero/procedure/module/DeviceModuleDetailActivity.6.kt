package com.jaltero.procedure.module

import android.view.View
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.formatDecimal
import kotlinx.android.synthetic.main.activity_device_module_detail.*
import java.math.BigDecimal
import java.math.RoundingMode

class DeviceModuleDetailActivity : BaseActivity() {

    private var mModuleId: String? = null
    private var mContinueTime: Long? = null
    private var mAutoWork = false
    /**
     * Both buttons are shown first and each status hides what does not apply, so statuses outside
     * 0–4 leave both visible.
     */
    private fun checkMachineStatus() {
        machineErrorStatus(true)
        startPauseBtn.visibility = View.VISIBLE
        debugStopBtn.visibility = View.VISIBLE
        // Machine status: 0 stopped, 1 debugging, 2 producing, 3 paused, 4 error
        when (mWorker.getMachineDetail()?.machineStatus) {
            0 -> {
                debugStopBtn.text = "调机"
                startPauseBtn.visibility = View.GONE
            }
            1 -> {
                debugStopBtn.text = "停止"
                debugStopBtn.visibility = View.GONE
                startPauseBtn.text = "生产"
            }
            2 -> {
                debugStopBtn.text = "停止"
                startPauseBtn.text = "暂停"
            }
            3 -> {
                debugStopBtn.text = "停止"
                startPauseBtn.text = "生产"
            }
            4 -> {
                debugStopBtn.text = "调机"
                startPauseBtn.text = "生产"
                machineErrorStatus(false)
            }
        }
        // Operate buttons are hidden while status is 2 or in auto mode. mAutoWork is set in
        // initDeviceStatus, so that must run first.
        if (mWorker.getMachineDetail()?.status != 2 && !mAutoWork) {
            operateBtns.visibility = View.VISIBLE
        } else {
            operateBtns.visibility = View.GONE
            machineErrorStatus(false)
        }
    }

    private fun updateMachineStatus(status: Int) {
        val content = when (status) {
            0 -> {
                "确定设置当前设备为停机状态吗？"
            }
            1 -> {
                "确定设置当前设备为调机状态吗？"
            }
            2 -> {
                "确定设置当前设备为生产状态吗？"
            }
            3 -> {
                "确定设置当前设备为暂停状态吗？"
            }
            4 -> {
                "确定设置当前设备为故障状态吗？"
            }
            else -> ""
        }
        // The status update is sent only after the dialog is confirmed. An unknown status gets an
        // empty prompt.
        commitConfirmDlg.show(content) {
            mWorker.updateMachineStatus(status)
        }
    }

    private fun loadData() {
        if (mWorker.getCurrentTaskInfo() != null) {
            // Module machine detail is requested only when a module id is set.
            if (mModuleId.isNullOrBlank()) {
                initModuleStatus(null)
            } else {
                mWorker.getModuleMachineDetail()
            }
            // The procedure is refetched only while method type 1 awaits the first-article check.
            // Writing headQcStatus back to the cached task stops later loads from refetching once
            // it is 1.
            if (mWorker.getCurrentTaskInfo()?.qcMethodType == 1 && mWorker.getCurrentTaskInfo()?.headQcStatus != 1) {
                mWorker.getProcedureDetail { isSuccess, _, detail ->
                    srlRefresh.isRefreshing = false
                    if (isSuccess) {
                        if (detail?.qcMethodType == 1 && detail.headQcStatus == 1) {
                            mWorker.getCurrentTaskInfo()?.headQcStatus = 1
                            btn_work.text = "报工"
                            showToast(this, "首检完成，请继续生产")
                        } else if (detail?.qcMethodType == 1 && detail.headQcStatus == 0) {
                            mWorker.getCurrentTaskInfo()?.headQcStatus = 0
                            btn_work.text = "首检中"
                        }
                    }
                }
            }
        }
        mWorker.getAutoProduceSpeed()
        mWorker.getQualifiedStatistic()
        mWorker.getUsedStatistic()
        mWorker.getDetailMachineStatus()
    }

	private fun initDeviceStatus() {
        mContinueTime = mWorker.getMachineDetail()?.continueTime ?: 0
        // Wave and debug icon are reset hidden so only the current status shows one.
        wave.visibility = View.INVISIBLE
        ivDebugStatus.visibility = View.GONE
        when (mWorker.getMachineDetail()?.machineStatus) {
            0 -> {
                rl_device_state.setBackgroundResource(R.drawable.machine_header_downtime_bg)
            }
            1 -> {
                ivDebugStatus.visibility = View.VISIBLE
                rl_device_state.setBackgroundResource(R.drawable.machine_header_debug_bg)

            }
            2 -> {
                wave.visibility = View.VISIBLE
                rl_device_state.setBackgroundResource(R.drawable.machine_header_bg)

            }
            3 -> {
                rl_device_state.setBackgroundResource(R.drawable.machine_header_bg)
            }
            4 -> {
                rl_device_state.setBackgroundResource(R.drawable.machine_header_error_bg)
            }
        }
        // A zero total returns "0" before dividing, because BigDecimal.divide throws
        // ArithmeticException on a zero divisor.
        tv_quantity.text = if (mWorker.getCurrentTaskInfo()?.totalQuantity?.toDouble() == 0.0) {
            "${"0"}"
        } else {
            // Produced over total, rounded HALF_UP at the scale of producedNum, then times 100.
            val qualified = mWorker.getCurrentTaskInfo()?.producedNum?.divide(mWorker.getCurrentTaskInfo()?.totalQuantity, RoundingMode.HALF_UP)?.multiply(BigDecimal(100))
            "${formatDecimal(qualified)}"
        }
        mAutoWork = mWorker.getModuleDetail()?.hasAutoJbk == 1
        autoProcessStatus(mAutoWork)
    }
	

    /**
     * Converts seconds to "h:m:s", or "m:s" when under an hour. Nonzero parts are not zero-padded
     * and zero parts become "00", so 3725 gives "1:2:5", 125 gives "2:5" and 3600 gives "1:00:00".
     * Null gives "00:00".
     */
    private fun getStateTime(second: Long?): String {
        if (second == null) return "00:00"
        val h = second / 3600
        val m = second % 3600 / 60
        val s = second % 60
        val hour = if (h > 0) "$h" else "00"
        val minutes = if (m > 0) "$m" else "00"
        val seconds = if (s > 0) "$s" else "00"
        return if (h > 0) {
            "$hour:$minutes:$seconds"
        } else {
            "$minutes:$seconds"
        }
    }
	
}
