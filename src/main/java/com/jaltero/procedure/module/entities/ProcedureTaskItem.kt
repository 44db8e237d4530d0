package com.jaltero.procedure.module.entities

import java.math.BigDecimal

/**
 * A procedure task of one product of a production order (a row of the procedure's task list):
 * what is to be made, what was made, and the last work report.
 */
class ProcedureTaskItem(
        var productsPSectionId: Long? = null,
        var productionOrderId: Long? = null,
        var worProcedureId: Long? = null,
        var porderNumber: String? = null,
        var itemId: String? = null,
        var item: Item? = null,
        var clientName: String? = null,
        var productComments: String? = null,
        var ideallyProductNum: BigDecimal? = null,
        var producedNum: BigDecimal? = null,
        var productiveNum: BigDecimal? = null,
        var badProducedNum: BigDecimal? = null,
        var shouldRepairNum: BigDecimal? = null,
        var headInspecting: Boolean = false,
        var canExceedJobBooking: Boolean = false,
        var firstProcedure: Boolean = false,
        var lastJobBookingQty: BigDecimal? = null,
        var lastJobBookingStaffName: String? = null,
        var lastJobBookingTime: Long? = null,
        var dispatchTime: Long? = null,
        var planStartTime: Long? = null,
        var planEndTime: Long? = null,
        var isSimpleTime: Int? = null
) {
    /** The product: punit is its production unit (else unit). */
    class Item(
            var id: String? = null,
            var code: String? = null,
            var name: String? = null,
            var unit: String? = null,
            var punit: String? = null,
            var image: Image? = null,
            var itemAttribute: LinkedHashMap<String, String>? = null
    )

    class Image(var url: String? = null)
}
