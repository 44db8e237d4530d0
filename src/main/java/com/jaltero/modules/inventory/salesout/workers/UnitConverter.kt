/*
 * Converts product quantities between a chosen sales unit, the product's base unit and its
 * inventory unit, using the per-product unit map that is fetched from the repository on every
 * call. Each conversion goes through the toMultiUnit extension with a pair of ratios. Passing the
 * ratios in one order yields the base-unit quantity, as the existing comment on salesBase states;
 * the other order goes from base to inventory. Inventory-to-sales therefore swaps the order used
 * by sales-to-inventory. When the map, the product id or the product's inventory equivalent is
 * missing, the methods return the quantity unchanged or zero instead of converting.
 */
package com.jaltero.modules.inventory.salesout.workers

import android.text.TextUtils
import com.jaltero.modules.inventory.entities.UnitBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.salesout.entities.Product
import com.jaltero.modules.inventory.utils.isInventoryUnitEmpty
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.toMultiUnit
import java.math.BigDecimal

class UnitConverter(private val repo: Repository) {

    /**
     * Returns the inventory equivalent's name when the map has one for this product, otherwise the
     * product's own unit. A missing map gives an empty string, not the product unit.
     */
    fun queryProductInventoryUnit(product: Product): String {
        val unitMap = repo.getUnitMap() ?: return ""
        val bean: UnitMapBean? = unitMap.get(product.id)
        if (bean?.inventoryEquivalent != null) {
            return bean.inventoryEquivalent?.unitName ?: ""
        }
        return product.unit
    }

    /**
     * 将选择的销售单位和对应的单位数量转换为库存单位数量
     */
    fun getProductInventoryQuantity(productId: String?, quantity: BigDecimal?, unit: UnitBean?): BigDecimal {
        val unitMap = repo.getUnitMap()
        // Without a map or an id no conversion is possible, so a non-null quantity passes through
        // unchanged; only a null quantity is an error on this path.
        if (unitMap == null || TextUtils.isEmpty(productId)) {
            if (quantity != null) return quantity
            else throw IllegalArgumentException("cant query UnitMapBean From unit map,product id may be null")
        }
        if (quantity == null) throw IllegalArgumentException("quantity is null")


        val productUnitMap = unitMap[productId]//当前商品的多规格映射.

        if (isUnitBeanEmpty(unit)) {//使用计量单位销售.

            // With no inventory equivalent for this product, the base-unit quantity is returned as
            // it is.
            if (isInventoryUnitEmpty(productUnitMap)) return quantity

            return quantity.toMultiUnit(productUnitMap!!.inventoryEquivalent!!.unitToBaseRatio, productUnitMap.inventoryEquivalent!!.baseToUnitRatio)!!
        } else {

            // The result is nullable; in both returns below, a null falls back to the original
            // quantity.
            val salesBase = quantity.toMultiUnit(unit?.baseToUnitRatio, unit?.unitToBaseRatio)//实际销售的基本单位数量

            if (isInventoryUnitEmpty(productUnitMap)) return salesBase ?: quantity

            // The second hop takes the base quantity to the inventory unit, using the same ratio
            // order as the measuring-unit branch.
            return salesBase.toMultiUnit(productUnitMap?.inventoryEquivalent?.unitToBaseRatio, productUnitMap?.inventoryEquivalent?.baseToUnitRatio)
                    ?: quantity
        }
    }

    /**
     * 将指定商品的库存单位数量转换为指定销售单位的数量
     */
    fun inventoryToSalesUnit(productId: String?, quantity: BigDecimal?, unit: UnitBean?): BigDecimal {

        val unitMap = repo.getUnitMap()
        // Unlike getProductInventoryQuantity, any missing input here gives zero rather than the
        // quantity or an exception.
        if (unitMap == null || quantity == null || TextUtils.isEmpty(productId))
            return BigDecimal(0)

        val productUnitMap = unitMap[productId]//当前商品的多规格映射.

        // Without an inventory equivalent the quantity is taken as already in base units, so only
        // the sales-unit hop applies.
        if (isInventoryUnitEmpty(productUnitMap)) {
            if (isUnitBeanEmpty(unit)) {
                return quantity
            } else {
                return quantity.toMultiUnit(unit!!.unitToBaseRatio, unit.baseToUnitRatio)!!
            }
        }
        if (isUnitBeanEmpty(unit)) {///使用计量单位

            // The ratio order is the reverse of the sales-to-inventory direction, which takes an
            // inventory quantity back to base units.
            return quantity.toMultiUnit(productUnitMap!!.inventoryEquivalent?.baseToUnitRatio,
                    productUnitMap.inventoryEquivalent?.unitToBaseRatio ?: null)!!
        } else {
            // rough holds the base-unit quantity; it is then converted into the chosen sales unit.
            val rough = quantity.toMultiUnit(productUnitMap!!.inventoryEquivalent?.baseToUnitRatio,
                    productUnitMap.inventoryEquivalent?.unitToBaseRatio ?: null)

            return rough.toMultiUnit(unit!!.unitToBaseRatio, unit.baseToUnitRatio)!!
        }

    }

    /**
     * 将销售单的商品的单位数量转换为库存单位数量
     */
    fun saleToInventoryUnit(productId: String?, quantity: BigDecimal, unit: UnitBean?): BigDecimal {
        // Follows the same path as getProductInventoryQuantity, but quantity is non-null, so a
        // missing map or id simply returns it.
        val unitMap = repo.getUnitMap()

        if (unitMap == null) {
            return quantity
        }
        if (TextUtils.isEmpty(productId)) {
            return quantity
        }
        val productUnitMap = unitMap[productId]//当前商品的多规格映射.

        if (isUnitBeanEmpty(unit)) {//使用计量单位销售.

            if (isInventoryUnitEmpty(productUnitMap)) return quantity

            return quantity.toMultiUnit(productUnitMap!!.inventoryEquivalent!!.unitToBaseRatio, productUnitMap.inventoryEquivalent!!.baseToUnitRatio)!!
        } else {

            val salesBase = quantity.toMultiUnit(unit?.baseToUnitRatio, unit?.unitToBaseRatio)//实际销售的基本单位数量

            // Here a null conversion result is asserted non-null instead of falling back to the
            // input quantity.
            return if (isInventoryUnitEmpty(productUnitMap)) salesBase!! else
                salesBase.toMultiUnit(productUnitMap?.inventoryEquivalent?.unitToBaseRatio, productUnitMap?.inventoryEquivalent?.baseToUnitRatio)!!
        }
    }

}
