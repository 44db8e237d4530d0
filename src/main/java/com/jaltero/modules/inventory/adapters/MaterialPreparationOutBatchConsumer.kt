/*
 * Handles a batch-pick event on a material-preparation-out row. It keeps that row's batch label on
 * the shared adapter, then asks the adapter's action listener to select a batch for the row.
 */
package com.jaltero.modules.inventory.adapters

import android.view.View
import android.widget.TextView
import com.jaltero.newcorepro.R
import io.reactivex.functions.Consumer

class MaterialPreparationOutBatchConsumer(val holder: MaterialPreparationOutAdapter.ProductionHolder, val itemView: View) : Consumer<Any> {
    override fun accept(value: Any?) {
        // Each event overwrites this adapter field, so it points at the row whose event fired
        // last.
        holder.adapter.batchTextView = itemView.findViewById<TextView>(R.id.tvQualifiedBatch)
        // Every argument is null-safe and may arrive null if the row lacks its task or child data.
        holder.adapter.onAdapterActionListener.onSelectBatch(holder.mTask?.index, holder.childBean?.childIndex,
                holder.childBean?.soreData?.item?.id, holder.childBean?.qualifiedWarehouse?.id,
                holder.childBean?.qualifiedWarehouse?.selectedWarehouseLocation?.id)
    }
}
