package com.jaltero.bean

import java.math.BigDecimal

/**
 * One entry of a procurement QC record's history: who inspected how much and when, the result
 * (type 0 update, 1 unqualified, 2 returned), the failed check items, comment and photos, and how
 * much of it has been received into stock (only an entry with nothing received may be deleted).
 */
class ProcurementQcHistory(
        var id: Long? = null,
        var staff: Staff? = null,
        var create_time: String? = null,
        var quantity: BigDecimal? = null,
        var type: Int = 0,
        var failed_qc_items: List<String>? = null,
        var comments: String? = null,
        var attachment: List<AttachInfo>? = null,
        var receiving_quantity: Double = 0.0
)
