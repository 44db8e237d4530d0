package com.jaltero.modules.inventory.salesout

import com.jaltero.modules.inventory.salesout.entities.Warehouse
import com.jaltero.modules.inventory.salesout.entities.WarehouseBin
import com.jaltero.ncui.tabfilter.DoubleListFilter

/** Warehouses and bins are shown by name in the warehouse filter. */
class LabelCallbackImpl : DoubleListFilter.LabelCallback<Warehouse, WarehouseBin> {
    override fun firstLabel(item: Warehouse): String = item.name

    override fun secondLabel(item: WarehouseBin): String = item.name
}
