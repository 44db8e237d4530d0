package com.jaltero.procedure.module.entities

import java.math.BigDecimal

/**
 * The manual material list (ManualMaterialAdapter): a row is a material (type 0 set, 1 bulk) or a
 * section header (any other type, with its name).
 */
class ListMaterialEntity(
        var type: Int = 0,
        var name: String? = null,
        var material: RequireMaterialItem = RequireMaterialItem()
)

/** A material the task needs: BOM quantity per product, qualified quantity left, type (1 set). */
class RequireMaterialItem(
        var itemId: String? = null,
        var materialType: Int? = null,
        var bomNum: BigDecimal? = null,
        var qualifiedQuantity: BigDecimal = BigDecimal.ZERO,
        var item: Item? = null
) {
    /** The material's item: name, code, attributes, unit. */
    class Item(
            var name: String? = null,
            var code: String? = null,
            var itemAttribute: LinkedHashMap<String, String>? = null,
            var unit: String? = null
    )
}

/** A material quantity to consume, as sent. */
class CostMaterialParam(var itemId: String?, var qty: BigDecimal?, var materialType: Int?)
