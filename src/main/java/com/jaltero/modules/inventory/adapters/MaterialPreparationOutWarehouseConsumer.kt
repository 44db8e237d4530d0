/*
 * Handles a warehouse-pick event on a material-preparation-out row. It keeps the row's warehouse
 * label on the adapter, then asks the listener to choose a warehouse using the row's indexes,
 * quantity and item id.
 */
package com.jaltero.modules.inventory.adapters

import android.view.View
import android.widget.TextView
import com.jaltero.newcorepro.R
import io.reactivex.functions.Consumer

class MaterialPreparationOutWarehouseConsumer(val holder: MaterialPreparationOutAdapter.ProductionHolder, val itemView: View) : Consumer<Any> {
    override fun accept(value: Any?) {

        // Set before the listener call, and overwritten by each event.
        holder.adapter.warehouseTextView = itemView.findViewById<TextView>(R.id.tvQulifiedWarehouse)
        holder.adapter.onAdapterActionListener.onSelectWarehouse(holder.mTask?.index, holder.childBean?.childIndex, holder.childBean?.qualifiedQuantity, holder.childBean?.soreData?.item?.id)
    }
}
