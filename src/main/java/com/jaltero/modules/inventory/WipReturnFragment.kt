package com.jaltero.modules.inventory

/**
 * WIP (半成品) return: the material-return screen on the WIP tasks of the return type, whose
 * stock-in is marked as WIP.
 */
class WipReturnFragment : MaterialReturnFragment() {

    override fun loadInfoList() {
        worker.getWipTaskList(0, itemCode, billIds, billNumber, procedureIds, taskType)
    }

    override fun isWip(): Boolean = true

    companion object {
        fun newInstance() = WipReturnFragment()
    }
}
