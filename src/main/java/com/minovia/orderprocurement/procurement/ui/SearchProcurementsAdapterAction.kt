/*
 * Handles the same two row actions for the search results screen: 1 opens the order detail for a
 * result, and 2 audits the order, marks this activity RESULT_OK so its caller can refresh, then
 * reloads the search list.
 */
package com.minovia.orderprocurement.procurement.ui

import android.app.Activity
import com.minovia.orderprocurement.helper.ProcurementAuditHelper
import com.minovia.orderprocurement.procurement.model.ProcurementListModel

internal class SearchProcurementsAdapterAction(val activity: SearchProcurementsActivity) : Function2<ProcurementListModel, Int, Unit> {
    override fun invoke(value: ProcurementListModel, action: Int) {
        when (action) {
            // open the order detail
            1 -> {
                // Both the order id and the order number must be non-null here, or the !! throws.
                activity.startActivityForResult(ProcurementDetailActivity.newIntent(activity, value.procurementOrderId!!, value.procurementOrderNumber!!, value.procurementOrderType == 2), activity.REFRESH_REQUEST)
            }
            // audit the order
            2 -> {
                ProcurementAuditHelper(activity) {
                    activity.setResult(Activity.RESULT_OK)
                    activity.refreshProcurementList()
                }.audit(value)
            }
        }
    }

}
