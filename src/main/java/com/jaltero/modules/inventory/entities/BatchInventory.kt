package com.jaltero.modules.inventory.entities

/**
 * The stock of one product in one batch: total and unqualified quantities in the base unit, and in
 * the inventory unit when the product has one.
 */
class BatchInventory(
        val batchNumber: String? = null,
        val totalQty: Double = 0.0,
        val unqualifiedQty: Double = 0.0,
        val inventoryUnit: InventoryUnit? = null
)
