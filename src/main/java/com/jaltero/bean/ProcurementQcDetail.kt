package com.jaltero.bean

/**
 * One procurement QC record with its order (supplier, number), who received it and when, and
 * the QC plan whose check items the inspector ticks.
 */
class ProcurementQcDetail(
        var supplierName: String? = null,
        var orderNumber: String? = null,
        var operator: String? = null,
        var createTime: String? = null,
        var qcRecord: ProcurementQcRecord? = null,
        var qcPlan: QcPlan? = null
)
