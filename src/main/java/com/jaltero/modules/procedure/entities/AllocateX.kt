package com.jaltero.modules.procedure.entities

/** A material allocated from stock to the order, consumed in the given quantity. */
class AllocateX(
        val itemid: String?,
        val allocateid: Long,
        val quantity: Double
)
