package com.jaltero.modules.inventory.entities

/** The number of pending stock tasks of each kind (the hub's and the tabs' red dots). */
class InventoryTaskSize(
        var orderOutQty: Int = 0,
        var porderReceiveQty: Int = 0,
        var productionQty: Int = 0,
        var materialOutQty: Int = 0,
        var materialInQty: Int = 0,
        var orderReturnQty: Int = 0,
        var porderReturnQty: Int = 0,
        var porderQcQty: Int = 0,
        var workInProcessStorageQty: Int = 0,
        var workInProcessMaterialOutQty: Int = 0,
        var workInProcessMaterialInQty: Int = 0
)
