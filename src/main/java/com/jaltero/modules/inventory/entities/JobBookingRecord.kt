package com.jaltero.modules.inventory.entities

/** One QC check of a job booking: the standard checked and how it went (0 passed). */
class JobBookingRecord(
        var qcStandardName: String? = null,
        var executionType: Int = 0
)
