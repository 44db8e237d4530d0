package com.jaltero.bean

import java.math.BigDecimal

/**
 * One material-picking (领料) batch of a bill: when and by whom it was picked, and its records.
 */
class MaterialRecordItem(
        var batch_id: Long? = null,
        var create_time: String? = null,
        var staff_name: String? = null,
        var records: List<RecordItem>? = null
) {
    /**
     * One picked material: its quantity and how much of it was confirmed (state 1 = confirmed).
     */
    class RecordItem(
            var item: Item? = null,
            var quantity: BigDecimal? = null,
            var confirm_quantity: BigDecimal = BigDecimal.ZERO,
            var state: Int = 0
    )
}
