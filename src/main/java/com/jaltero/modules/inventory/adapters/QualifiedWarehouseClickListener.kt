/*
 * On a click, stores this row's qualified-warehouse TextView on the adapter, then passes the row's
 * task and child indices to the adapter's warehouse-selection callback.
 */
package com.jaltero.modules.inventory.adapters

import com.jaltero.newcorepro.R
import io.reactivex.functions.Consumer

class QualifiedWarehouseClickListener (private val holder: ProductionInAdapter.ProductionHolder):Consumer<Any> {
    override fun accept(t: Any?) {
        holder.adapter.warehouseTextView = holder.itemView.findViewById(R.id.tvQulifiedWarehouse)
        holder.adapter.productionInListener?.onSelectWarehouseBtnClick(holder.mTask?.index, holder.childBean?.childIndex)
    }

}
