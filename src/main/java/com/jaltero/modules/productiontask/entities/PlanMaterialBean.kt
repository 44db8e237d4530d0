package com.jaltero.modules.productiontask.entities

import java.math.BigDecimal

/**
 * The materials a production order still holds, per procedure: issued for the order (byOrder) and
 * allocated from stock (allocate).
 */
class PlanMaterialBean(
        var byOrder: List<PlanMaterialProcedure> = emptyList(),
        var allocate: List<PlanMaterialProcedure> = emptyList()
)

/** A procedure's remaining materials and the workshop warehouse they sit in. */
class PlanMaterialProcedure(
        var procedureId: Long? = null,
        var procedureName: String? = null,
        var warehouseId: Long? = null,
        var warehouseName: String? = null,
        var materials: List<PlanMaterialItem> = emptyList()
)

/** One remaining material: what can still be returned (or consumed) of it. */
class PlanMaterialItem(
        var itemId: String? = null,
        var itemName: String? = null,
        var unit: String? = null,
        var returnAbleQty: BigDecimal = BigDecimal.ZERO
)
