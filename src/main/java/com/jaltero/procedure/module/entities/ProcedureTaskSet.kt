package com.jaltero.procedure.module.entities

import java.math.BigDecimal

/** A page of a procedure's tasks, with the quantity to be made of all the tasks loaded so far. */
class ProcedureTaskSet(
        var productsPSecInfos: List<ProcedureTaskItem>? = null,
        var totalIdeallyProductNum: BigDecimal? = null
)
