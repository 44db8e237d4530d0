/*
 * Lists the server's payment terms and returns the chosen PayConditionModel as a parcel under the
 * payCondition key. The current choice comes in as a Long id, and isSelected ticks the row with
 * that id. newIntent and onResult share the key constants, so callers should use them as a pair.
 */
package com.minovia.orderprocurement.comm.ui

import android.content.Context
import android.content.Intent
import com.minovia.orderprocurement.api.commApiService
import com.minovia.orderprocurement.comm.model.PayConditionModel

/** Picks the payment terms of the order. */
class PayConditionActivity : PickListActivity<PayConditionModel>() {

    override fun pickTitle() = "付款条件"

    override fun load() = commApiService().payConditions()

    /**
     * A null name shows as an empty row instead of the text null.
     */
    override fun label(item: PayConditionModel) = item.name ?: ""

    override fun isSelected(item: PayConditionModel) = item.id == intent.getLongExtra(SELECTED, -1)

    override fun resultOf(item: PayConditionModel) = Intent().putExtra(RESULT, item)

    companion object {
        private const val SELECTED = "selectedId"
        private const val RESULT = "payCondition"

        fun newIntent(context: Context, selectedId: Long?): Intent =
                Intent(context, PayConditionActivity::class.java).putExtra(SELECTED, selectedId ?: -1L)

        fun onResult(data: Intent, block: (PayConditionModel) -> Unit) {
            data.getParcelableExtra<PayConditionModel>(RESULT)?.let(block)
        }
    }
}
