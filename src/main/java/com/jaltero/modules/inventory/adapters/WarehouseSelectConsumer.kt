/*
 * Handles a tap on a row's warehouse control by storing that row's warehouse TextView on the
 * adapter, then asking the adapter's listener to choose a warehouse.
 */
package com.jaltero.modules.inventory.adapters

import android.view.View
import android.widget.TextView

import com.jaltero.newcorepro.R

import io.reactivex.functions.Consumer

internal class WarehouseSelectConsumer(
    private val holder: PurchaseInAdapter.ProductionHolder,
    private val itemView: View
) : Consumer<Any> {
    override fun accept(o: Any) {
        // This is assigned before the listener call and replaces whatever row was stored earlier.
        holder.adapter.warehouseTextView = itemView.findViewById<TextView>(R.id.tvQulifiedWarehouse)
        holder.adapter.onAdapterActionListener.onSelectWarehouse(holder.mTask
            ?.index, holder.production?.childIndex)
    }

}
