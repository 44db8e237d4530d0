/*
 * On a click, stores this row's qualified-batch TextView on the adapter, then passes the row's
 * task and child indices to the adapter's batch-selection callback.
 */
package com.jaltero.modules.inventory.adapters

import com.jaltero.newcorepro.R
import io.reactivex.functions.Consumer

class QualifiedBatchClickListener (private val holder: ProductionInAdapter.ProductionHolder):Consumer<Any> {
    override fun accept(t: Any?) {
        holder.adapter.batchTextView = holder.itemView.findViewById(R.id.tvQualifiedBatch)
        holder.adapter.productionInListener?.onSelectBatchBtnClick(holder.mTask?.index, holder.childBean?.childIndex)
    }

}
