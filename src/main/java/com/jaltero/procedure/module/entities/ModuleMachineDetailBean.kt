package com.jaltero.procedure.module.entities

import java.math.BigDecimal

/**
 * The IoT module of a machine: connection (1 connected, 2 no signal), counted output (quantity of
 * totalProductionNumber), speed, and automatic work reporting (hasAutoJbk 1: on; frequencyType
 * 0 = 30 min, 1 = 1 h, 2 = 2 h).
 */
class ModuleMachineDetailBean(
        var moduleId: String? = null,
        var connectStatus: Int? = null,
        var quantity: BigDecimal? = null,
        var totalProductionNumber: BigDecimal? = null,
        var productionSpeed: BigDecimal? = null,
        var hasAutoJbk: Int? = null,
        var frequencyType: Int? = null
)
