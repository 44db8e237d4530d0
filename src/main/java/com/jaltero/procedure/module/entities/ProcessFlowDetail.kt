package com.jaltero.procedure.module.entities

import java.math.BigDecimal

/** A flow record: work passed from one procedure to the next (how much, when in epoch seconds, by whom). */
class ProcessFlowDetail(
        var id: Long? = null,
        var fromProcedureName: String? = null,
        var toProcedureName: String? = null,
        var quantity: BigDecimal? = null,
        var flowTime: Long? = null,
        var staffName: String? = null
)
