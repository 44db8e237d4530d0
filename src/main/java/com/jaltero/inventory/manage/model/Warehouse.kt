package com.jaltero.inventory.manage.model

/** A warehouse of the stock filter, with its bin locations (none when it has no bins). */
class Warehouse(
        val id: Long = 0,
        val name: String = "",
        val warehouseLocations: List<WarehouseLocation>? = null
)
