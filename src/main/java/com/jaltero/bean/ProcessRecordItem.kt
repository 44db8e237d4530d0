package com.jaltero.bean

/**
 * One of my work reports (报工记录): the report's id (processingId), the product, how many were
 * reported and when ("yyyy-MM-dd HH:mm:ss"), and its QC state: qcStatus 0 = not inspected yet,
 * otherwise yield is the inspected yield.
 */
class ProcessRecordItem(
        var processingId: Long = 0,
        var item: Item? = null,
        var processingNumber: Double = 0.0,
        var qcStatus: Int = 0,
        var yield: Double = 0.0,
        var createTime: String? = null
)
