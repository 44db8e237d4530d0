package com.jaltero.modules.procedure.entities

import java.math.BigDecimal

/** A procedure with its open tasks: quantity is what waits there (for QC or for production). */
class ProcedureEntity(
        var id: Long? = null,
        var name: String? = null,
        var quantity: BigDecimal? = null
)
