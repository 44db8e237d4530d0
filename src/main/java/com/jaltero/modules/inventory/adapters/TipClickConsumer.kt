package com.jaltero.modules.inventory.adapters

import io.reactivex.functions.Consumer

/** An aggregated row's info icon: asks the screen to show the bill the material is prepared for. */
class TipClickConsumer(val holder: PolymerizationMaterialPreparationOutAdapter.GroupHolder) : Consumer<Any> {
    override fun accept(value: Any) {
        holder.adapter.onAdapterActionListener.onTipClick(holder.mTask?.index)
    }
}
