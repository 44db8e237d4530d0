package com.jaltero.procedure.module.entities

/**
 * A material record of a procedure task (MaterialHistoryNAdapter): when (seconds), by whom, its
 * operation (1 consume .. 8 WIP stock-in), its status (1 open .. 4 voided) and its materials.
 */
class MaterialHistoryNewBean(
        var createTime: Long = 0,
        var operator: String? = null,
        var operateType: Int = 0,
        var recordStatus: Int = 0,
        var materials: List<Material>? = null
)

/** A material of a record (MaterialXAdapter): code, name, attributes, type (1 by order, else allocated, -1 none), quantity and unit. */
class Material(
        var itemCode: String? = null,
        var itemName: String? = null,
        var itemAttributes: LinkedHashMap<String, String>? = null,
        var materialType: Int = -1,
        var quantity: Double = 0.0,
        var itemUnit: String? = null
)
