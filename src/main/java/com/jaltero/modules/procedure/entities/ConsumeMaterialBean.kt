package com.jaltero.modules.procedure.entities

/** The materials a production order consumes: those issued for it (byorder) and those allocated from stock. */
class ConsumeMaterialBean(
        val orderId: Long,
        val allocate: List<AllocateX>,
        val byorder: List<ByOrderX>
)
