package com.jaltero.modules.inventory.entities

/**
 * A bin location (库位) and what it holds, as the bin's QR code ("SP|id|...") looks it up.
 */
class InventoryLocationDetailResponse(
        val id: Int = 0,
        val name: String? = null,
        val warehouseName: String? = null,
        val inventories: List<InventoryLocationDetail>? = null
)
