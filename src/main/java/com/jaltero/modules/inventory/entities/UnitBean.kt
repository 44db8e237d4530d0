package com.jaltero.modules.inventory.entities

import java.math.BigDecimal

/**
 * An auxiliary unit (辅助单位) of a product: its name and the two ratios between it and the base
 * unit; a quantity q in the base unit is q * unitToBaseRatio / baseToUnitRatio in this unit.
 */
class UnitBean(
        var unitName: String? = null,
        var unitToBaseRatio: BigDecimal? = null,
        var baseToUnitRatio: BigDecimal? = null
)
