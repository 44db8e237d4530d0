package com.jaltero.modules.productiontask.entities

/**
 * One row of the production order list: the order and whether its materials have been prepared
 * and its production has started (1 = yes).
 */
class CustomProductionOrderItemBean(
        var bill: ItemBill = ItemBill(),
        var is_material_prepared: Int = 0,
        var is_processing: Int = 0
)
