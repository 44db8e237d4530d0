package com.jaltero.bean

/**
 * One work-report (报工) record of a production item: who reported it and when, the reported
 * quantity, the QC split of it (qualified, storing, repaired, processing), the qualified and
 * unqualified numbers and how much of each was stored, the SNs and the machine used.
 */
class ProcedureUpdateRecord(
        var id: Long = 0,
        var staff: Staff? = null,
        var create_time: String? = null,
        var comments: String? = null,
        var sn: List<String>? = null,
        var quantity: Double = 0.0,
        var qualified: Double = 0.0,
        var unqualified: Double = 0.0,
        var storing: Double? = null,
        var repaired: Double? = null,
        var processing: Double? = null,
        var confirm_qualified: Double? = null,
        var confirm_unqualified: Double? = null,
        var machine: MachineItem? = null
)
