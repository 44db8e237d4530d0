package com.jaltero.modules.inventory.adapters

import io.reactivex.functions.Consumer

/**
 * The aggregated list's batch stock-out button: asks the screen to stock out the checked rows.
 * The button takes one listener, so the row created last passes the tap on.
 */
class BatchStockClickConsumer(val holder: PolymerizationMaterialPreparationOutAdapter.GroupHolder) : Consumer<Any> {
    override fun accept(value: Any) {
        holder.adapter.onAdapterActionListener.onOutBtnClick(holder.mTask?.index, null)
    }
}
