package com.jaltero.modules.inventory.entities

/**
 * The units of one product (the task lists give them keyed by product id): productionEquivalent
 * is the unit production reports in, null when production uses the base unit.
 */
class UnitMapBean(
        var productionEquivalent: UnitBean? = null,
        /** The unit stock is kept in, null when it is the base unit. */
        var inventoryEquivalent: UnitBean? = null
)
