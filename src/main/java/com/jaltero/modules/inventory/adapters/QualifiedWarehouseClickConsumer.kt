package com.jaltero.modules.inventory.adapters

import io.reactivex.functions.Consumer

/** An aggregated row's warehouse: asks the screen to pick the warehouse the material goes out of. */
class QualifiedWarehouseClickConsumer(val holder: PolymerizationMaterialPreparationOutAdapter.GroupHolder) : Consumer<Any> {
    override fun accept(value: Any) {
        val task = holder.mTask?.polyTask
        holder.adapter.onAdapterActionListener.onSelectWarehouse(holder.mTask?.index, null, task?.quantity, task?.item?.id, true)
    }
}
