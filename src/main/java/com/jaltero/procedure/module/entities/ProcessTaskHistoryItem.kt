package com.jaltero.procedure.module.entities

import com.jaltero.bean.ImageItem
import java.math.BigDecimal

/**
 * A work report (job booking) of a procedure task (worPtId): who (staffName) and when (createTime,
 * seconds); without QC (needQc != 1) its qualified and defective quantities with their states
 * (qfd/uqfd), else the reported quantity with its state (jbk); states 2, 5, 8 may be deleted.
 * Also its repair flag, images, comments and serial numbers.
 */
class ProcessTaskHistoryItem(
        var id: Long? = null,
        var worPtId: Long? = null,
        var staffName: String? = null,
        var createTime: Long? = null,
        var needQc: Int? = null,
        var isRepair: Int? = null,
        var qualifiedQty: BigDecimal? = null,
        var unQualifiedQty: BigDecimal? = null,
        var jobBookingQty: BigDecimal? = null,
        var qfdState: Int? = null,
        var qfdTagName: String? = null,
        var uqfdState: Int? = null,
        var uqfdTagName: String? = null,
        var jbkState: Int? = null,
        var jbkTagName: String? = null,
        var images: List<ImageItem>? = null,
        var comments: String? = null,
        var sns: List<String>? = null
)
