/*
 * Reacts to quantity edits on a material-return row. It stores the value as the child's qualified
 * quantity without refetching inventory. When the item's unit mapping exists and its inventory
 * unit is not empty, it relabels the row in that unit.
 */
package com.jaltero.modules.inventory.adapters

import android.view.View
import android.widget.TextView
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.utils.isInventoryUnitEmpty
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil
import com.jaltero.widgets.NumberLayout
import java.math.BigDecimal

class MaterialReturnNumberListener(val holder: MaterialReturnAdapter.ProductionHolder, val itemView: View): NumberLayout.OnNumberChangedListener {
    override fun onNumberChanged(number: Double) {

        holder.childBean?.qualifiedQuantity = BigDecimal.valueOf(number)

        val mUnitMap = holder.adapter.mUnitMap
        // Without a mapping, or with an empty inventory unit, the label is left untouched.
        if (mUnitMap[holder.childBean?.soreData?.item?.id] != null && !mUnitMap[holder.childBean?.soreData?.item?.id]!!.isInventoryUnitEmpty()) {
            // Example: number 5, unitToBaseRatio 1, baseToUnitRatio 2 and lengthOfQuantity 1 give
            // 5×1÷2 = 2.5, then the unit name.
            val unitMapBean = mUnitMap[holder.childBean?.soreData?.item?.id]
            // Show the entered quantity converted into the inventory unit
            itemView.findViewById<TextView>(R.id.tvQulifiedNum).text = StringBuilder().append(DataFormatUtil.formatDecimal(BigDecimal.valueOf(number).multiply(unitMapBean!!.inventoryEquivalent?.unitToBaseRatio).divide(unitMapBean.inventoryEquivalent?.baseToUnitRatio, SystemConfigHelper.lengthOfQuantity, BigDecimal.ROUND_HALF_DOWN), SystemConfigHelper.lengthOfQuantity)).append(unitMapBean.inventoryEquivalent?.unitName).toString()
        }
    }
}
