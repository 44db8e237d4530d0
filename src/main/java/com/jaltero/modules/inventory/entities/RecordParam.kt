package com.jaltero.modules.inventory.entities

/**
 * One product line of an InventoryParam: the task line (id), the product, the quantity moved, the
 * warehouse and bin (locationId) it goes to or comes from, the batches it is split over, and the
 * QR codes scanned for it. type 0 is qualified goods, 1 unqualified.
 */
class RecordParam(
        var id: Long? = null,
        var item: String? = null,
        var quantity: Double = 0.0,
        var warehouse: Long? = null,
        var taskBatchId: Long? = null,
        var type: Int = 0,
        var stockBatches: List<StockBatchParam> = emptyList(),
        var qrCodes: List<String>? = null,
        var remark: String? = null,
        var locationId: Long? = null
)
