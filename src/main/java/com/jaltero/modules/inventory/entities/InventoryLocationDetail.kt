package com.jaltero.modules.inventory.entities

/**
 * One product held in a bin location: the product (code, name, category, unit, image, attributes),
 * its total and unqualified quantities in the base unit, the same in its inventory unit (if any),
 * and how they split over batches.
 */
class InventoryLocationDetail(
        val itemId: String? = null,
        val itemCode: String? = null,
        val itemName: String? = null,
        val categoryName: String? = null,
        val unitName: String? = null,
        val imageUrl: String? = null,
        val attributes: LinkedHashMap<String, String>? = null,
        val totalQty: Double = 0.0,
        val unqualifiedQty: Double = 0.0,
        val inventoryUnit: InventoryUnit? = null,
        val batchInventories: List<BatchInventory>? = null
)
