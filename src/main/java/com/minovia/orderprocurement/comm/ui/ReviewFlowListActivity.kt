/*
 * Lists the approval flows for the bill type given in the type extra (default 2) and returns the
 * chosen ApprovalProcesses as a parcel. The flow with isDefault == 1 gets a suffix on its label.
 * The flow whose id equals the selectedId extra gets PickListActivity's tick.
 */
package com.minovia.orderprocurement.comm.ui

import android.content.Context
import android.content.Intent
import com.minovia.orderprocurement.api.commApiService
import com.minovia.orderprocurement.comm.model.ApprovalProcesses

/** Picks the approval flow of a bill type (2 procurement). */
class ReviewFlowListActivity : PickListActivity<ApprovalProcesses>() {

    override fun pickTitle() = "审核流程"

    override fun load() = commApiService().approvalProcesses(intent.getIntExtra(TYPE, 2))

    override fun label(item: ApprovalProcesses) = item.name + if (item.isDefault == 1) "（默认）" else ""

    override fun isSelected(item: ApprovalProcesses) = item.id == intent.getLongExtra(SELECTED, -1)

    override fun resultOf(item: ApprovalProcesses) = Intent().putExtra(RESULT, item)

    companion object {
        private const val TYPE = "type"
        private const val SELECTED = "selectedId"
        private const val RESULT = "reviewFlow"

        // The parameter order here is selectedId, then type, which is the reverse of
        // CustomersActivity.newIntent.
        fun newIntent(context: Context, selectedId: Long?, type: Int): Intent =
                Intent(context, ReviewFlowListActivity::class.java).putExtra(SELECTED, selectedId ?: -1L).putExtra(TYPE, type)

        fun onResult(data: Intent, block: (ApprovalProcesses) -> Unit) {
            data.getParcelableExtra<ApprovalProcesses>(RESULT)?.let(block)
        }
    }
}
