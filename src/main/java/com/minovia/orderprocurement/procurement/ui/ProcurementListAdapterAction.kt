/*
 * Routes row actions from the procurement list adapter: code 1 opens the order detail screen for a
 * result the activity refreshes on, and code 2 runs the audit helper and reloads the list when it
 * calls back; other codes do nothing.
 */
package com.minovia.orderprocurement.procurement.ui

import com.minovia.orderprocurement.helper.ProcurementAuditHelper
import com.minovia.orderprocurement.procurement.model.ProcurementListModel

internal class ProcurementListAdapterAction(val activity: ProcurementListActivity) : Function2<ProcurementListModel, Int, Unit> {
    override fun invoke(value: ProcurementListModel, action: Int) {
        when (action) {
            // open the order detail
            1 -> {
                activity.startActivityForResult(ProcurementDetailActivity.newIntent(activity, value.procurementOrderId!!, value.procurementOrderNumber, value.procurementOrderType == 2), activity.REFRESH_REQUEST)
            }
            // audit the order
            2 -> {
                ProcurementAuditHelper(activity) {
                    activity.refreshList()
                }.audit(value)
            }
        }
    }

}
