package com.jaltero.modules.productiontask.entities

/**
 * A row of the return/consume list: type 0 a kind header (按单料/调拨料), 1 a procedure, 2 one of its
 * materials (materialType 0 by order, 1 allocated) with the quantity to return or consume.
 * id is the procedure's id, which ties a material row to its procedure row.
 */
class ReturnMaterialItemBean(
        var type: Int,
        var getFold: Boolean = false,
        var procedureId: Long? = null,
        var name: String? = null,
        var material: PlanMaterialItem? = null,
        var procedureLast: Boolean = false,
        var materialType: Int = 0,
        var quantity: Double = 0.0,
        var warehouseId: Long? = null,
        var warehouse: String? = null
) {
    var isSelected = false
    val id: Long? get() = procedureId
}
