package com.jaltero.modules.productiontask.entities

import com.jaltero.bean.ImageItem
import com.jaltero.bean.MachineItem
import java.math.BigDecimal

/**
 * One work report (报工) of a production order's product: who reported what on which procedure and
 * machine, the quantities, whether it was a repair report, and its SN codes, photos and comment.
 */
class AssignWorkHisBean(
        var id: Long = 0,
        var procedureName: String? = null,
        var operatorName: String? = null,
        var createTime: Long? = null,
        var machineValue: MachineItem? = null,
        var jbkMount: BigDecimal? = null,
        var qualifiedQty: BigDecimal? = null,
        var unqualifiedQty: BigDecimal? = null,
        var repairQty: BigDecimal? = null,
        var concessionReceptionQty: BigDecimal? = null,
        var repair: Boolean = false,
        var snCodes: List<String>? = null,
        var images: List<ImageItem>? = null,
        var comments: String? = null
)
