package com.jaltero.procedure.module

import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.jaltero.ncbase.utils.dp2Px
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.entities.MachineOrderInfo
import com.jaltero.procedure.module.entities.ModuleMachineDetailBean
import com.jaltero.procedure.module.view.WaveHelper
import com.jaltero.procedure.module.view.WaveView
import kotlinx.android.synthetic.main.activity_device_module_detail.*

class DeviceModuleDetailActivity : BaseActivity() {
    private var mMachineId: Long? = null
    private var mProcedureId: Long? = null
    private var mWaveHelper: WaveHelper? = null
    private var mConnectStatus = false

    private val mTaskList = mutableListOf<MachineOrderInfo>()

    private fun loadTasks() {
        // Null ids are sent as 0.
        mWorker.getDeviceWaitProduceList(mMachineId ?: 0, mProcedureId ?: 0) { _, _, taskInfo ->
            mTaskList.addAll(taskInfo ?: emptyList())
            if (mWorker.currentTaskInfo != null && taskInfo != null && taskInfo.isNotEmpty()) {
                taskInfo.asSequence()
                    .filter { it.workOrderId == mWorker.currentTaskInfo?.worOrderId }
                    .forEach {
                        // Null images become an empty list. setImage runs once for each matching
                        // entry.
                        mWorker.currentTaskInfo?.imageList = it.images ?: arrayListOf()
                        mWorker.currentTaskInfo?.comments = it.comments
                        setImage()
                    }
            }
            // The count leaves out the current work order. For example, 3 tasks with one matching
            // gives "共2条".
            val list = mTaskList.filter {
                it.workOrderId != mWorker.currentTaskInfo?.worOrderId
            }
            if (list.isNotEmpty()) {
                ll_switch_num.visibility = View.VISIBLE
                // The first remaining task is offered as the switch target.
                val machineOrderInfo = list[0]
                setCanChangeTask(machineOrderInfo)
            }else {
                ll_switch_num.visibility = View.GONE
            }
            tvTasksCount.text = "共${list.size}条"
        }
    }

    private fun initWave() {
        wave.setWaveColor(Color.parseColor("#FF006FFF"), Color.parseColor("#FF006FFF"))
        wave.setShowWave(true)
        wave.setShapeType(WaveView.ShapeType.SQUARE)
        mWaveHelper = WaveHelper(wave)
    }

    private fun initModuleStatus(data: ModuleMachineDetailBean?) {
        llModuleStatusLayout.visibility = View.VISIBLE
        var canLoadImage = false
        // Status 1 means connected and 2 means no signal. Any other value, or null data, takes the
        // failure branch.
        when {
            data?.connectStatus == 1 -> {    // 连接成功
                (llModuleStatusLayout.layoutParams as RelativeLayout.LayoutParams).rightMargin = -56.dp2Px(this)
                llModuleStatusLayout.layoutParams.width = 90.dp2Px(this)
                llModuleStatusLayout.tag = 1
                tvModuleStatus.text = "连接成功"
                tvModuleStatus.setTextColor(Color.parseColor("#52C41A"))
                ivModuleStatus.setImageDrawable(getDrawable(R.drawable.device_detail_module_status_circle_connected))
                canLoadImage = true
            }
            data?.connectStatus == 2 -> {    // 无信号
                (llModuleStatusLayout.layoutParams as RelativeLayout.LayoutParams).rightMargin =0
                llModuleStatusLayout.layoutParams.width = 125.dp2Px(this)
                llModuleStatusLayout.tag = 0
                tvModuleStatus.text = "无信号查看帮助"
                tvModuleStatus.setTextColor(Color.parseColor("#F5222D"))
                ivModuleStatus.setImageDrawable(getDrawable(R.drawable.device_detail_module_status_circle_unconnected))
            }
            else -> {
                (llModuleStatusLayout.layoutParams as RelativeLayout.LayoutParams).rightMargin=0
                llModuleStatusLayout.tag = 0
                llModuleStatusLayout.layoutParams.width = 140.dp2Px(this)
                tvModuleStatus.text = "连接失败查看帮助"
                tvModuleStatus.setTextColor(Color.parseColor("#F5222D"))
                ivModuleStatus.setImageDrawable(getDrawable(R.drawable.device_detail_module_status_circle_unconnected))
            }
        }
        // The dialog appears only when the status drops from connected to not connected.
        // mConnectStatus starts false, so a first load that fails shows no dialog.
        if (!canLoadImage && mConnectStatus != canLoadImage) {

            AlertDialog.Builder(this)
                    .setTitle("连接失败")
                    .setMessage("系统连接失败，请查看解决方案")
                    .setPositiveButton("查看") { _, _ ->
                    }
                    .setNegativeButton("知道了") { _, _ ->
                    }
                    .show()
        }
        // This must follow the check above, which compares against the previous call's status.
        mConnectStatus = canLoadImage
        llModuleStatusLayout.setOnClickListener {
            // Tapping toggles the offset only when connected; any other status, including null
            // data, opens the help screen.
            if (data?.connectStatus == 1) {
                // The tag records the offset: 1 means shifted by -56dp, 0 means no offset. Each
                // tap flips it while connected.
                if (llModuleStatusLayout.tag as? Int != 1) {
                    (llModuleStatusLayout.layoutParams as ViewGroup.MarginLayoutParams).rightMargin =  -56.dp2Px(this)
                    llModuleStatusLayout.tag = 1
                } else {
                    llModuleStatusLayout.tag = 0
                    (llModuleStatusLayout.layoutParams as ViewGroup.MarginLayoutParams).rightMargin =  0.dp2Px(this)
                }
                // The layout params are changed in place, so a new layout pass is needed to apply
                // the margin.
                llModuleStatusLayout.requestLayout()
            } else {
                startActivity(ModuleConnectHelpActivity.newIntent(this))
            }
        }
    }
}
