package com.jaltero.bean

import java.math.BigDecimal

/**
 * One way a QC plan inspects: method "headInspect", "lastInspect", "sampling" or "all"; data is
 * the quantity, or for sampling with type 0 the percentage.
 */
class QcMethod(
        var method: String? = null,
        var data: BigDecimal? = null,
        var type: Int? = null
)
