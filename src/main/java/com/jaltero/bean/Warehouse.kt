package com.jaltero.bean

/**
 * A warehouse of the tenant, as the warehouse list gives it. warehouse_type 3 is the QC
 * warehouse; isWarehouseBinOpened says whether it is managed by bin locations.
 */
class Warehouse(
        var id: Long? = null,
        var name: String? = null,
        var warehouse_type: Int = 0,
        var isWarehouseBinOpened: Boolean = false
)
