package com.jaltero.modules.procedure.entities

/** A material issued for the order, consumed in the given quantity. */
class ByOrderX(
        val itemid: String?,
        val orderitemid: Long,
        val quantity: Double
)
