package com.jaltero.procedure.module.entities

import com.jaltero.bean.ImageItem
import java.math.BigDecimal

/**
 * A machine of a procedure as the machine list shows it: name, IoT module, status (0 stopped,
 * 1 debugging, 2 producing, 3 paused, 4 error), the procedure task it works on (currentWorPt, null:
 * none) and how many more wait on it.
 */
class MachineTaskInfo(
        var machineId: Long? = null,
        var machineName: String? = null,
        var moduleId: String? = null,
        var machineStatus: Int? = null,
        var currentWorPt: WorPt? = null,
        var pendingWorPtSize: Int = 0
) {
    /** A procedure task of a work order on the machine. */
    class WorPt(
            var workOrderId: Long? = null,
            var workOrderProcedureId: Long? = null,
            var workOrderProcedureTaskId: Long? = null,
            var workOrderNumber: String? = null,
            var item: WorPtItem? = null,
            var jbkQuantity: BigDecimal? = null,
            var totalQuantity: BigDecimal? = null,
            var defectiveQuantity: BigDecimal? = null,
            var needQc: Int? = null,
            var assigneeType: Int? = null,
            var assigneeGroupId: Long? = null,
            var snWorkReport: Int? = null,
            var autoConsumeFeed: Int? = null,
            var qcMethodType: Int? = null,
            var headQcStatus: Int? = null,
            var headProductionQCQty: BigDecimal? = null,
            var planStartTime: Long? = null,
            var planEndTime: Long? = null,
            var useDateHour: Int? = null,
            var images: ArrayList<ImageItem>? = null
    )

    /** The product of a procedure task (punit: its production unit, else unit). */
    class WorPtItem(
            var id: Long? = null,
            var code: String? = null,
            var name: String? = null,
            var unit: String? = null,
            var punit: String? = null,
            var itemAttribute: LinkedHashMap<String, String>? = null
    )
}
