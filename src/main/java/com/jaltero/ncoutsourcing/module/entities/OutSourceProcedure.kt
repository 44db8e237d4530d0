package com.jaltero.ncoutsourcing.module.entities

import java.math.BigDecimal

/**
 * A procedure of an outsourcing task, with its plan (times in seconds), people and quantities.
 */
class OutSourceProcedure(
        var procedure: Procedure? = null,
        var planStartTime: Long? = null,
        var planEndTime: Long? = null,
        var assignee: Staff? = null,
        var qc_assignee: Staff? = null,
        var shouldOutQuantity: BigDecimal? = null,
        var alreadyOutQuantity: BigDecimal? = null,
        var procedureMaxProduction: BigDecimal? = null
) {
    class Procedure(var id: Long? = null, var procedureName: String? = null)

    class Staff(var id: Long? = null, var name: String? = null)
}
