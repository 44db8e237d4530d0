package com.jaltero.modules.inventory.entities

/**
 * The body of a batch stock-out of aggregated materials: the comment, the bill number and
 * procedures the aggregated list was filtered by (the tasks the materials are drawn from), and
 * one RecordParam per material.
 */
class PolyStockOutParam(
        var comments: String? = null,
        var billNumber: String? = null,
        var procedureIds: List<Long>? = null,
        var records: List<RecordParam> = emptyList()
)
