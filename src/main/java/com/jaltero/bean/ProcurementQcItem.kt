package com.jaltero.bean

/**
 * A purchase order as the procurement QC list gives it: its supplier, number and creation time,
 * and the QC record of each received line.
 */
class ProcurementQcItem(
        var supplierName: String? = null,
        var orderNumber: String? = null,
        var createTime: String? = null,
        var qcRecords: List<ProcurementQcRecord>? = null
)
