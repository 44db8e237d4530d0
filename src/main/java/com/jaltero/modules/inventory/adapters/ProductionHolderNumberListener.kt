/*
 * Reacts to a change in a row's number control by storing the value on the production record as
 * qualifiedQuantity and rewriting the row's qualified-quantity label in another unit. If the
 * adapter's mUnitMap has no inventory unit for the item, the value is converted from the record's
 * unit into the item's base unit. Otherwise it is converted further into the inventory equivalent
 * unit and labelled with that unit's name. Each division rounds half-up (mode 4) to
 * SystemConfigHelper.lengthOfQuantity decimal places.
 */
package com.jaltero.modules.inventory.adapters

import android.view.View
import android.widget.TextView

import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.utils.isInventoryUnitEmpty
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil
import com.jaltero.widgets.NumberLayout

import java.math.BigDecimal

internal class ProductionHolderNumberListener(
    private val holder: PurchaseInAdapter.ProductionHolder,
    private val itemView: View
) :
    NumberLayout.OnNumberChangedListener {
    override fun onNumberChanged(v: Double) {
        // The BigDecimal is built from the string, so 0.1 stays 0.1 instead of becoming the
        // Double's long binary expansion.
        holder.production?.qualifiedQuantity = BigDecimal(v.toString())
        if (isInventoryUnitEmpty(holder.adapter.mUnitMap[holder.production?.soreData?.item?.id])) {
            // When the record's unit is empty, this branch writes nothing and the label keeps its
            // previous text.
            if (!isUnitBeanEmpty(holder.production?.soreData?.unit)) {
                // For example, v=3 with baseToUnitRatio=12 and unitToBaseRatio=1 gives 36,
                // followed by the item's unit name.
                itemView
                    .findViewById<TextView>(R.id.tvQulifiedNum).text =
                    (DataFormatUtil.formatDecimal(
                        BigDecimal(v.toString()).multiply(holder.production?.soreData?.unit?.baseToUnitRatio)
                            .divide(holder.production?.soreData?.unit?.unitToBaseRatio, SystemConfigHelper.lengthOfQuantity, 4),
                        SystemConfigHelper.lengthOfQuantity
                    )).toString() + holder.production?.soreData?.item?.unit
            }
        } else {
            val bean = holder.adapter.mUnitMap[holder.production?.soreData?.item?.id]
            if (!isUnitBeanEmpty(holder.production?.soreData?.unit)) {
                // The value is first converted into base units as in the branch above, then
                // divided by the inventory unit's baseToUnitRatio and multiplied by its
                // unitToBaseRatio.
                itemView
                    .findViewById<TextView>(R.id.tvQulifiedNum).text =
                    (DataFormatUtil.formatDecimal(
                        BigDecimal(v.toString()).multiply(holder.production?.soreData?.unit?.baseToUnitRatio)
                            .divide(holder.production?.soreData?.unit?.unitToBaseRatio, SystemConfigHelper.lengthOfQuantity, 4)
                            .divide(bean?.inventoryEquivalent?.baseToUnitRatio, SystemConfigHelper.lengthOfQuantity, 4)
                            .multiply(bean?.inventoryEquivalent?.unitToBaseRatio), SystemConfigHelper.lengthOfQuantity
                    )).toString() + bean?.inventoryEquivalent?.unitName
            } else {
                // Without a record unit, the value is taken as already being in base units and is
                // only converted into the inventory unit.
                itemView
                    .findViewById<TextView>(R.id.tvQulifiedNum)
                    .text =
                    (DataFormatUtil.formatDecimal(
                        BigDecimal(v.toString()).divide(bean?.inventoryEquivalent?.baseToUnitRatio, SystemConfigHelper.lengthOfQuantity, 4)
                            .multiply(bean?.inventoryEquivalent?.unitToBaseRatio), SystemConfigHelper.lengthOfQuantity
                    )).toString() + bean?.inventoryEquivalent?.unitName
            }
        }
    }

}
