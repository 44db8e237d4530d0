package com.jaltero.modules.inventory.entities

/**
 * A product's stock counted in its inventory unit (库存单位), when that differs from the base unit:
 * the unit's name and the total and unqualified (次品) quantities converted into it.
 */
class InventoryUnit(
        val unitName: String? = null,
        val totalQty: Double = 0.0,
        val unqualifiedQty: Double = 0.0
)
