package com.jaltero.procedure.module.entities

import com.jaltero.bean.ImageItem
import com.jaltero.bean.Item
import java.math.BigDecimal

/**
 * A task waiting on a machine: its work order, product, quantities (reported jbkQuantity of
 * totalQuantity), plan window (seconds), drawings and comments, and the procedure task it is
 * (worProcedureId, worPtId, first-article check) for switching the machine to it.
 */
class MachineOrderInfo(
        var workOrderId: Long? = null,
        var workOrderNumber: String? = null,
        var item: Item? = null,
        var unit: String? = null,
        var jbkQuantity: BigDecimal? = null,
        var totalQuantity: BigDecimal? = null,
        var planStartTime: Long = 0,
        var planEndTime: Long = 0,
        var useDateHour: Int? = null,
        var images: ArrayList<ImageItem>? = null,
        var comments: String? = null,
        var worProcedureId: Long? = null,
        var worPtId: Long? = null,
        var qcMethodType: Int? = null,
        var headQcStatus: Int? = null
)
