package com.jaltero.modules.inspection.entities

import com.jaltero.bean.Item
import com.jaltero.bean.MachineItem
import com.jaltero.bean.QcMethodPlan
import com.jaltero.bean.Staff
import java.math.BigDecimal

/**
 * A row of a procedure's QC task list: type 0 a task (a product of a bill, with its plan and
 * methods), any other type a work report waiting for QC (qcProcessing). Plan times are epoch
 * seconds.
 */
class QcTaskListItem(
        var id: Long? = null,
        var procedureId: Long? = null,
        var type: Int = 0,
        var item: Item? = null,
        var billId: Long? = null,
        var billNumber: String? = null,
        var billComments: String? = null,
        var clientName: String? = null,
        var planStartTime: Long? = null,
        var planEndTime: Long? = null,
        var useDataHour: Boolean? = null,
        var updateQuantity: BigDecimal? = null,
        var totalQuantity: BigDecimal? = null,
        var unqualifiedQuantity: BigDecimal? = null,
        var needQCQuantity: BigDecimal? = null,
        var qcMethod: String? = null,
        var qcPlan: QcMethodPlan? = null,
        var isRepair: Boolean? = null,
        var productsPSectionId: Long? = null,
        var qcProcessing: QcProcessing? = null
)

/** The work report behind a report row: who reported, when (epoch seconds), on which machine. */
class QcProcessing(
        var id: Long? = null,
        var staff: Staff? = null,
        var create_time_timestamp: Long? = null,
        var hasWarning: Boolean? = null,
        var need_repair: Int? = null,
        var machine: MachineItem? = null
)
