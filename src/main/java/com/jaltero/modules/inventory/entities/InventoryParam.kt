package com.jaltero.modules.inventory.entities

/**
 * The body of a stock-in or stock-out: the task (batchId, null when the records carry their own
 * taskBatchId), the user's comment and one RecordParam per product line moved.
 */
class InventoryParam(
        var batchId: Long? = null,
        var comments: String? = null,
        var records: List<RecordParam> = emptyList(),
        var taskType: String? = null,
        var isWip: Boolean? = null
)
