package com.jaltero.modules.inventory.utils

import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.StockTaskBean
import com.jaltero.modules.inventory.entities.TaskChildBean
import com.jaltero.modules.inventory.entities.UnitBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import java.math.BigDecimal

/**
 * True when unit is no usable auxiliary unit: null, nameless, or missing a ratio. Quantities are
 * then in the product's base unit and need no conversion.
 */
fun isUnitBeanEmpty(unit: UnitBean?): Boolean =
        unit == null || unit.unitName.isNullOrBlank() || unit.unitToBaseRatio == null || unit.baseToUnitRatio == null

/** Extension form of isUnitBeanEmpty(unit). */
@JvmName("isUnitBeanEmptyOf")
fun UnitBean?.isUnitBeanEmpty(): Boolean = isUnitBeanEmpty(this)

/**
 * True when the product reports production in its base unit: no units at all, or an empty
 * production unit. When false, productionEquivalent is set and has both ratios.
 */
fun isProductionUnitEmpty(bean: UnitMapBean?): Boolean = bean == null || isUnitBeanEmpty(bean.productionEquivalent)

/** Extension form of isProductionUnitEmpty(bean). */
@JvmName("isProductionUnitEmptyOf")
fun UnitMapBean?.isProductionUnitEmpty(): Boolean = isProductionUnitEmpty(this)

/**
 * True when the product keeps stock in its base unit: no units at all, or an empty inventory unit.
 * When false, inventoryEquivalent is set and has both ratios.
 */
fun isInventoryUnitEmpty(bean: UnitMapBean?): Boolean = bean == null || isUnitBeanEmpty(bean.inventoryEquivalent)

/** Extension form of isInventoryUnitEmpty(bean). */
@JvmName("isInventoryUnitEmptyOf")
fun UnitMapBean?.isInventoryUnitEmpty(): Boolean = isInventoryUnitEmpty(this)

/**
 * Turns a page of stock tasks into the screens' form: one CustomTaskBean per task, with one child
 * per product line whose qualified quantity starts at the line's pending quantity (0 when it has
 * none) and whose unqualified quantity starts at 0. No data gives an empty list.
 */
fun inventoryDataFormat(data: StockTaskBean?): List<CustomTaskBean<Record>> =
        data?.data?.records.orEmpty().map { task ->
            CustomTaskBean<Record>(task, task.records.orEmpty().map { record ->
                TaskChildBean(soreData = record, qualifiedQuantity = record.quantity ?: BigDecimal.ZERO)
            }.toMutableList())
        }

/** Extension form of inventoryDataFormat(data). */
@JvmName("inventoryDataFormatOf")
fun StockTaskBean?.inventoryDataFormat(): List<CustomTaskBean<Record>> = inventoryDataFormat(this)
