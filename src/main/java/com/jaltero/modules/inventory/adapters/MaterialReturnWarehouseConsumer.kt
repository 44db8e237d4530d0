/*
 * Handles a warehouse-pick event on a material-return row. It keeps the row's warehouse label on
 * the adapter and requests a warehouse, passing only the task and child indexes.
 */
package com.jaltero.modules.inventory.adapters

import android.view.View
import android.widget.TextView
import com.jaltero.newcorepro.R
import io.reactivex.functions.Consumer

class MaterialReturnWarehouseConsumer(val holder: MaterialReturnAdapter.ProductionHolder, val itemView: View) : Consumer<Any> {
    override fun accept(value: Any?) {
        holder.adapter.warehouseTextView = itemView.findViewById<TextView>(R.id.tvQulifiedWarehouse)
        holder.adapter.onAdapterActionListener.onSelectWarehouseBtnClick(holder.mTask?.index, holder.childBean?.childIndex)
    }
}
