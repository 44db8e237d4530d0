package com.jaltero.modules.procedure

import com.jaltero.modules.procedure.entities.MachineGroups
import com.jaltero.util.ToastUtil

/** The answer to renaming a group: the page shows the new name, or the failure is toasted. */
internal class ModificationResultCallback(private val listener: EditDialogClickListener) : (Boolean, MachineGroups?, String) -> Unit {
    override fun invoke(success: Boolean, result: MachineGroups?, msg: String) {
        val fragment = listener.fragment
        if (success) {
            fragment.setTitle(result?.name)
        } else {
            ToastUtil.show(fragment.context, msg)
        }
    }
}
