/*
 * Handles the outcome of a machine status commit: success shows a toast, starts the list's
 * pull-to-refresh animation and reloads data through the fragment's worker; failure toasts the
 * returned message.
 */
package com.jaltero.modules.procedure

import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_procedure_device.view.*

class MachineActionResult : (Boolean, String?) -> Unit {
    private val fragment: TaskMachineFragment

    constructor(fragment: TaskMachineFragment) {
        this.fragment = fragment;
    }

    override fun invoke(success: Boolean, message: String?) {
        if (success) {
            ToastUtil.show(fragment.context, "操作成功")
            // Starting the refresh animation here means the worker's reply, via machineStatusCb,
            // ends it again.
            fragment.view!!.refresh_recycler_view.beginRefreshing()
            fragment.worker.loadData()
        } else {
            ToastUtil.show(fragment.context, message)
        }
    }
}
