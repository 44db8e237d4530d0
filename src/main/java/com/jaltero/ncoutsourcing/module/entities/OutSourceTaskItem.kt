package com.jaltero.ncoutsourcing.module.entities

/**
 * An outsourcing task: the product sent out, to whom, by when (deadline "yyyy-MM-dd"), and the
 * procedures and materials it sends out.
 */
class OutSourceTaskItem(
        var id: Long? = null,
        var code: String? = null,
        var itemId: String? = null,
        var productName: String? = null,
        var unit: String? = null,
        var supplierName: String? = null,
        var deadline: String? = null,
        var procedures: List<OutSourceProcedure>? = null,
        var materials: List<OutSourceMaterial>? = null
)
