/*
 * Reacts to edits of a row's qualified quantity. A value above the child's total is rejected with
 * a toast, and the number layout is reset to that total. Otherwise the value is saved on the child
 * bean and shown in a label. Before display it is converted with ratios from the item's entry in
 * the adapter's unit map, and which conversion applies depends on two checks on that entry. Each
 * division rounds half-up to SystemConfigHelper.lengthOfQuantity decimals.
 */
package com.jaltero.modules.inventory.adapters

import android.widget.TextView
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.utils.isInventoryUnitEmpty
import com.jaltero.modules.inventory.utils.isProductionUnitEmpty
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.NumberLayout
import java.math.BigDecimal

class QualifiedNumberChangedListener(private val holder: ProductionInAdapter.ProductionHolder) : NumberLayout.OnNumberChangedListener {
    override fun onNumberChanged(num: Double) {
        if (holder.childBean == null) {
            return
        }
        // A missing quantity counts as 0, so any positive entry is then rejected.
        val total = (holder.childBean?.soreData?.quantity?:0.0).toDouble()
        if (num > total) {
            ToastUtil.show(holder.adapter.context, "入库数量不能大于产品总数")
            val numberLayout= holder.itemView
                    .findViewById<NumberLayout>(R.id.qualifiedNumLayout)
            numberLayout.setNumber(total)
        } else {
            // Converting through the double's string keeps its printed decimal form, so 0.1 is
            // stored as 0.1 rather than its binary expansion.
            holder.childBean?.qualifiedQuantity = num.toString().toBigDecimal()
            // Both lookups use the same item id, so prodUnit and invUnit are the same entry; the
            // !! calls throw if soreData is null.
            val prodUnit = holder.adapter.mUnitMap[holder.childBean!!.soreData!!.item.id]
            if (!prodUnit.isInventoryUnitEmpty()) {
                val invUnit = holder.adapter.mUnitMap[holder.childBean!!.soreData!!.item.id]
                if (!invUnit.isProductionUnitEmpty()) {
                    // production unit -> base unit -> inventory unit
                    val data = holder.itemView.findViewById<TextView>(R.id.tvQulifiedNum)
                    // Example: 10 with production ratios 2 (base-to-unit) and 1 gives 20 base
                    // units; inventory ratios 4 and 1 then give 20 / 4 × 1 = 5.
                    data.text = StringBuilder()
                            .append(DataFormatUtil.formatDecimal(num.toString().toBigDecimal()
                                    .multiply(invUnit?.productionEquivalent?.baseToUnitRatio)
                                    .divide(invUnit?.productionEquivalent?.unitToBaseRatio, SystemConfigHelper.lengthOfQuantity, BigDecimal.ROUND_HALF_UP)
                                    .divide(invUnit?.inventoryEquivalent?.baseToUnitRatio, SystemConfigHelper.lengthOfQuantity, BigDecimal.ROUND_HALF_UP)
                                    .multiply(invUnit?.inventoryEquivalent?.unitToBaseRatio), SystemConfigHelper.lengthOfQuantity))
                            .append(invUnit?.inventoryEquivalent?.unitName).toString()
                } else {
                    // base unit -> inventory unit
                    val data = holder.itemView.findViewById<TextView>(R.id.tvQulifiedNum)
                    // Here the entered number is treated as base units: it is divided by the
                    // inventory base-to-unit ratio and multiplied by unit-to-base.
                    data.text = StringBuilder()
                            .append(DataFormatUtil.formatDecimal(num.toString().toBigDecimal()
                                    .divide(invUnit?.inventoryEquivalent?.baseToUnitRatio, SystemConfigHelper.lengthOfQuantity, BigDecimal.ROUND_HALF_UP)
                                    .multiply(invUnit?.inventoryEquivalent?.unitToBaseRatio), SystemConfigHelper.lengthOfQuantity))
                            .append(invUnit?.inventoryEquivalent?.unitName).toString()
                }
            } else {

                val invUnit = holder.adapter.mUnitMap[holder.childBean!!.soreData!!.item.id]
                // If this check also fails, the label is left unchanged.
                if (!invUnit.isProductionUnitEmpty()) {
                    // production unit -> base unit
                    val data = holder.itemView.findViewById<TextView>(R.id.tvQulifiedNum)

                    // The suffix is the item's own unit rather than an inventory unit name.
                    data.text = StringBuilder()
                            .append(DataFormatUtil.formatDecimal(num.toString().toBigDecimal()
                                    .multiply(invUnit?.productionEquivalent?.baseToUnitRatio)
                                    .divide(invUnit?.productionEquivalent?.unitToBaseRatio, SystemConfigHelper.lengthOfQuantity, BigDecimal.ROUND_HALF_UP),
                                    SystemConfigHelper.lengthOfQuantity))
                            .append(holder.childBean?.soreData?.item?.unit).toString()

                }
            }
        }
    }
}
