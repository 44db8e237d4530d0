package com.jaltero.procedure.module

import android.content.Context
import android.content.Intent
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.entities.MachineTaskEntity
import com.jaltero.procedure.module.view.SwitchProductionBottomDialog
import com.jaltero.procedure.module.worker.DeviceDetailWorker

class DeviceModuleDetailActivity : BaseActivity() {

    internal val mWorker by lazy { DeviceDetailWorker(mLifecycleOwner) }

    private val mSwitchProductionBottomDialog by lazy { SwitchProductionBottomDialog(this) }

    companion object {
        fun newIntent(context: Context, moduleId: String?, machineId: Long?, machineName: String?, procedureId: Long?, currentTaskInfo: MachineTaskEntity?, taskCount: Int = 0): Intent {
            val intent = Intent(context, DeviceModuleDetailActivity::class.java)
            intent.putExtra("moduleId", moduleId)
            // Key is "mMachineId", unlike the others; readers must use this exact string.
            intent.putExtra("mMachineId", machineId)
            intent.putExtra("machineName", machineName)
            intent.putExtra("procedureId", procedureId)
            // With no current task the extra is omitted, so readers must treat a missing
            // "currentTask" as none.
            if (currentTaskInfo != null) {
                intent.putExtra("currentTask", currentTaskInfo)
            }
            // Defaults to 0 when the caller omits it.
            intent.putExtra("taskCount", taskCount)

            return intent
        }
    }
}
