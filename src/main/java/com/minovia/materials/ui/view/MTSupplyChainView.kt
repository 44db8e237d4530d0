/*
 * Fills a supply-chain panel with a material's purchase and sale settings. Each constructor
 * inflates the same layout into this FrameLayout so the child views exist before setData runs.
 * setData writes prices with a currency suffix and rates as percentages. It also shows a
 * unit-conversion row only when a separately named unit applies. The purchase and sale sections
 * are filled independently, and a section whose parameter object is null keeps whatever it showed
 * before.
 */
package com.minovia.materials.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.minovia.materials.R
import com.minovia.materials.model.MaterialDetailModel
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.ncFormatMoney
import kotlinx.android.synthetic.main.mt_view_supply_chain.view.*

import java.math.BigDecimal
import java.math.MathContext

class MTSupplyChainView : FrameLayout {

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.mt_view_supply_chain, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.mt_view_supply_chain, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(this.context).inflate(R.layout.mt_view_supply_chain, this)
    }

    /**
     * A null model returns at once and leaves every view as it was.
     */
    fun setData(data: MaterialDetailModel?) {
        if (data == null) {
            return
        }

        // This null check is what makes the two non-null assertions on the next line hold.
        if (data.supplyChainParam?.purchaseParam != null) {
            var purchaseParam = data.supplyChainParam!!.purchaseParam!!
            tvText1.text = ncFormatMoney(purchaseParam.purchasePrice) + "元"
            tvText2.text = ncFormatDecimal(purchaseParam.purchaseTax) + "%"
            tvText3.text = ncFormatDecimal(purchaseParam.overReceiveRate) + "%"
            tvText4.text = data.unit.toString()

            // The conversion row appears when a purchase unit name is given and either differs
            // from the base unit or has a factor other than BigDecimal.ONE. Because != on
            // BigDecimal uses equals, scale counts: with unit "kg" and purchase unit "kg", a
            // factor of 1 hides the row and a factor of 1.00 shows it.
            if (!purchaseParam.purchaseUnitName.isNullOrBlank() &&
                    (purchaseParam.purchaseUnitName != data.unit ||
                    purchaseParam.baseToPurchaseQuantity != BigDecimal.ONE)) {
                // The left text now reads one purchase unit, and tvText5 gives its equivalent in
                // the base unit.
                tvText4.text = "1" + purchaseParam.purchaseUnitName
                // Example: baseToPurchase 12 and purchaseToBase 1 gives "12". A null divisor
                // counts as 1. A MathContext rounds a non-terminating quotient such as 1/3.
                val unitText = ncFormatDecimal(purchaseParam.baseToPurchaseQuantity?.divide(purchaseParam.purchaseToBaseQuantity ?: BigDecimal.ONE, MathContext.DECIMAL64))
                tvText5.text = unitText + data.unit
                ivUnitSwitch1.visibility = View.VISIBLE
            } else {
                // Clearing the text and hiding the icon stops a conversion from an earlier call
                // from staying on screen.
                tvText5.text = ""
                ivUnitSwitch1.visibility = View.GONE
            }
        }

        // Mirrors the purchase section using the sale fields and the second set of views.
        if (data.supplyChainParam?.saleParam != null) {
            val saleParam = data.supplyChainParam!!.saleParam!!
            tvText6.text = ncFormatMoney(saleParam.salePrice) + "元"
            tvText7.text = ncFormatDecimal(saleParam.saleTax) + "%"
            tvText8.text = ncFormatDecimal(saleParam.overDeliveryRate) + "%"
            tvText9.text = data.unit.toString()

            if (!saleParam.saleUnitName.isNullOrBlank() &&
                    (saleParam.saleUnitName != data.unit ||
                    saleParam.baseToSaleQuantity != BigDecimal.ONE)) {
                tvText9.text = "1" + saleParam.saleUnitName
                val unitText = ncFormatDecimal(saleParam.baseToSaleQuantity?.divide(saleParam.saleToBaseQuantity ?: BigDecimal.ONE, MathContext.DECIMAL64))
                tvText10.text = unitText + data.unit
                ivUnitSwitch2.visibility = View.VISIBLE
            } else {
                // Same reset as the purchase branch, for the sale row.
                tvText10.text = ""
                ivUnitSwitch2.visibility = View.GONE
            }
        }
    }
}
