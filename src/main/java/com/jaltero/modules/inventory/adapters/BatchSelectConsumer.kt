/*
 * Handles a tap on a row's batch control by storing that row's batch TextView on the adapter, then
 * asking the adapter's listener to choose a batch.
 */
package com.jaltero.modules.inventory.adapters

import android.view.View
import android.widget.TextView

import com.jaltero.newcorepro.R

import io.reactivex.functions.Consumer

internal class BatchSelectConsumer(
    private val holder: PurchaseInAdapter.ProductionHolder,
    private val itemView: View
) : Consumer<Any> {
    override fun accept(o: Any) {
        // This is assigned before the listener call and replaces whatever row was stored earlier.
        holder.adapter.batchTextView = itemView.findViewById<TextView>(R.id.tvQualifiedBatch)
        holder.adapter.onAdapterActionListener.onSelectBatch(holder.mTask
            ?.index, holder.production?.childIndex)
    }

}
