package com.jaltero.procedure.module.entities

import java.math.BigDecimal

/** A machine statistic (type 0 output, 1 qualified, 2 used) by hour (24), day (30), week (13) and month (12), oldest first. */
class AutoProduceSpeedBean(
        var type: Int? = null,
        var hour: List<BigDecimal>? = null,
        var day: List<BigDecimal>? = null,
        var week: List<BigDecimal>? = null,
        var month: List<BigDecimal>? = null
)
