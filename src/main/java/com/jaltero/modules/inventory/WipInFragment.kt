/*
 * Reuses the production stock-in screen, changing only the adapter's type, the list source and the
 * confirm call.
 */
package com.jaltero.modules.inventory

import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record

/**
 * WIP (半成品) stock-in: the production stock-in screen on the WIP tasks, whose stock-in goes to
 * the WIP endpoint.
 */
class WipInFragment : ProductionInFragment() {

    override fun setAdapterType() {
        // Marks the shared adapter's rows as WIP.
        productionInAdapter.setAdapterType(INTYPE.WIP)
    }

    override fun loadProductInList(page: Int, procedureIds: String, orderNumSearchStr: String, billNumber: String) {
        // Page and filters go straight to the WIP list query.
        productionInWorker.getWipList(page, procedureIds, orderNumSearchStr, billNumber)
    }

    override fun confirmIn(taskBean: CustomTaskBean<Record>, comment: String, isUseBatch: Boolean, failedComment: Void?, posFailed: Void?, productionInCallback: (Boolean, String?, Any?) -> Unit) {
        productionInWorker.wipInConfirm(taskBean, comment, false, null, null, productionInCallback)
    }

    companion object {
        fun newInstance() = WipInFragment()
    }
}
