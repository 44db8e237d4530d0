package com.jaltero.bean

/**
 * A staff member who can be assigned work (production, QC or procurement QC).
 */
class ProductionStaff(
        var id: Long? = null,
        var name: String? = null
)
