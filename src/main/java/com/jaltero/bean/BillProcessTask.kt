package com.jaltero.bean

/** One procedure of a bill's progress: its name, progress in percent, outsourced (1) or not, products. */
class BillProcessTask(
        var procedure_name: String? = null,
        var progress: Double = 0.0,
        var outsourcing: Int = 0,
        var production: List<BillProduct> = emptyList()
)
