/*
 * Shows a material's inventory parameters in a fixed layout, which each constructor inflates into
 * the frame itself. setData copies each inventory field into its text view, mapping flag and
 * category codes through lookup tables and formatting quantities and cost. It also decides whether
 * the unit conversion row is shown.
 */
package com.minovia.materials.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.minovia.materials.R
import com.minovia.materials.materialInventoryABC
import com.minovia.materials.materialInventoryStatus
import com.minovia.materials.materialSwitch
import com.minovia.materials.model.MaterialDetailModel
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.ncFormatMoney
import java.math.BigDecimal
import java.math.MathContext

/**
 * 物料库存参数
 */
class MTMaterialInventoryView : FrameLayout {
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.mt_view_material_inventory, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.mt_view_material_inventory, this)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.mt_view_material_inventory, this)
    }

    fun setData(data: MaterialDetailModel?) {
        // If the model or its inventory parameters are null, the method returns early and the
        // views keep their previous text.
        data ?: return
        val obj = data.inventoryParam ?: return
        findViewById<TextView>(R.id.tvText1).text = materialSwitch[obj.useBatch]
        // The shelf life is printed as is with the day suffix, so 30 reads "30天".
        findViewById<TextView>(R.id.tvText2).text = obj.shelfLife.toString() + "天"
        findViewById<TextView>(R.id.tvText3).text = materialSwitch[obj.useSafetyInventory]
        findViewById<TextView>(R.id.tvText14).text = ncFormatDecimal(obj.maxInventory)

        findViewById<TextView>(R.id.tvText4).text = ncFormatDecimal(obj.safetyInventory)

        findViewById<TextView>(R.id.tvText15).text = ncFormatDecimal(obj.minInventory)

        findViewById<TextView>(R.id.tvText5).text = ncFormatDecimal(obj.rePurchasePoint)
        findViewById<TextView>(R.id.tvText6).text = obj.defaultWarehouse?.name ?: "无"

        findViewById<TextView>(R.id.tvText7).text = obj.defaultWarehouseBin?.name ?: "无"
        findViewById<TextView>(R.id.tvText8).text = materialInventoryABC[obj.abcCategory]
        findViewById<TextView>(R.id.tvText9).text = materialInventoryStatus[obj.materialStatus]
        findViewById<TextView>(R.id.tvText10).text =
            "${ncFormatMoney(obj.cost)}元"
        findViewById<TextView>(R.id.tvText11).text = ncFormatDecimal(obj.minPackQuantity)

        // The base unit is written first. It is replaced below when a separate inventory unit
        // applies.
        findViewById<TextView>(R.id.tvText12).text = data.unit.toString()
        // The conversion row appears only when an inventory unit name is set and either differs
        // from the base unit or the ratio is not BigDecimal.ONE. Because equals is
        // scale-sensitive, a ratio of 1.00, or a null ratio, also shows the row.
        if (!obj.inventoryUnitName.isNullOrBlank() && (obj.inventoryUnitName != data.unit || obj.baseToInventoryQuantity != BigDecimal.ONE)) {

            findViewById<TextView>(R.id.tvText12).text = "1" + obj.inventoryUnitName
            // With base ratio 12 and a null inverse ratio, the quotient is 12, so "1箱" is shown
            // next to "12个". The quotient is rounded with a MathContext, so a non-terminating
            // quotient such as 1/3 is still shown.
            val baseToInventoryQuantity = obj.baseToInventoryQuantity?.divide(
                obj.inventoryToBaseQuantity ?: BigDecimal.ONE,
                MathContext.DECIMAL64
            )
            val baseToInventoryQuantityStr = ncFormatDecimal(baseToInventoryQuantity)
            findViewById<TextView>(R.id.tvText13).text = "${baseToInventoryQuantityStr}${data.unit}"
            // The switch icon shows only when there is a conversion. The else branch clears the
            // ratio text and removes the icon from layout with GONE.
            findViewById<ImageView>(R.id.ivUnitSwitch).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvText13).text = ""
            findViewById<ImageView>(R.id.ivUnitSwitch).visibility = View.GONE
        }
    }
}
