package com.jaltero.bean

import java.math.BigDecimal

/** The QC work of one procedure as a whole: the quantity still waiting for inspection. */
class QcTaskSet(
        var id: Long? = null,
        var qcTotalQuantity: BigDecimal? = null
)
