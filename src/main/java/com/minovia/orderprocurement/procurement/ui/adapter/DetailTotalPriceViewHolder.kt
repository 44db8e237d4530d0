/*
 * Binds the summary row of a procurement detail list. It adds up product quantities, tax-inclusive
 * product prices and extra charges, then writes totals, special prices and received amounts into
 * the row's text views. update does the whole bind; the hasSpecialPrice and currency fields of the
 * model decide which views show, which are struck through and which sign prefixes the amounts. For
 * a currency other than 1, the text is written inside a CurrencyHelper callback that supplies the
 * sign, and each base amount is the matching amount multiplied by the exchange rate. maskCost runs
 * last on each path.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.helper.CurrencyHelper
import com.minovia.orderprocurement.procurement.model.ProcurementDetailDataItem
import com.minovia.orderprocurement.procurement.model.ProcurementDetailModel
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.ncFormatMoney
import kotlinx.android.synthetic.main.opt_detail_total_price.view.*
import java.math.BigDecimal

/**
 * Inflates opt_detail_total_price without attaching it to the parent, so that RecyclerView can
 * attach the view itself.
 */
class DetailTotalPriceViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater
        .from(parent.context).inflate(R.layout.opt_detail_total_price, parent, false)) {

    /**
     * Both branches must set every visibility, colour and paint flag they rely on, because a
     * recycled holder keeps whatever its previous bind left there.
     */
    @SuppressLint("SetTextI18n")
    fun update(value: ProcurementDetailDataItem) {
        // The cast throws ClassCastException if the item carries any other data type, so only
        // items built with a ProcurementDetailModel may reach this holder.
        val model = value.data as ProcurementDetailModel
        var totalQuantity: BigDecimal = BigDecimal.ZERO
        var totalPrice: BigDecimal = BigDecimal.ZERO
        var totalBasePrice: BigDecimal = BigDecimal.ZERO
        // A missing exchange rate counts as 1, so the base amounts then equal the order amounts.
        val rate: BigDecimal = model.exchange_rate ?: BigDecimal.ONE

        // Null quantities and prices add zero, and a null product list leaves all three totals at
        // zero. For example, two products with totalTaxPrice 100 and 50 at rate 6.5 give
        // totalPrice 150 and totalBasePrice 975.
        model.products?.forEach {
            totalQuantity = totalQuantity.add(it.quantity ?: BigDecimal.ZERO)
            totalPrice = totalPrice.add(it.totalTaxPrice ?: BigDecimal.ZERO)
            totalBasePrice = totalBasePrice.add(it.totalTaxPrice?.multiply(rate) ?: BigDecimal.ZERO)
        }

        // Extra charges raise both price totals but not the quantity.
        model.extraPrice?.forEach {
            totalPrice = totalPrice.add(it.price ?: BigDecimal.ZERO)
            totalBasePrice = totalBasePrice.add(it.price?.multiply(rate) ?: BigDecimal.ZERO)
        }

        itemView.tvQuantity.text = totalQuantity.ncFormatDecimal()

        // Only the value 1 turns on the special-price layout; any other value, including null or
        // 0, takes the plain layout.
        if (model.hasSpecialPrice == 1) {
            itemView.tvSpecialTotalPrice.visibility = View.VISIBLE
            itemView.tvSpecialRealPrice.visibility = View.VISIBLE
            itemView.tvTotalPrice.setTextColor(Color.parseColor("#666666"))
            itemView.tvRealPrice.setTextColor(Color.parseColor("#666666"))
            // Assigning flags replaces the whole set, so ANTI_ALIAS_FLAG has to be repeated
            // alongside the strike-through.
            itemView.tvTotalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or
                    Paint.ANTI_ALIAS_FLAG
            itemView.tvBaseTotalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or
                    Paint.ANTI_ALIAS_FLAG
            itemView.tvRealPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or
                    Paint.ANTI_ALIAS_FLAG
            itemView.tvBaseRealPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or
                    Paint.ANTI_ALIAS_FLAG

            // On this path the price text is set only when the callback runs. Until then the price
            // views keep their earlier text, with maskCost applied below.
            if (model.currency != 1) {
                CurrencyHelper.getMultiCurrency(itemView.context, model.currency) { symbol ->
                    // Foreign currency: show the order currency and the converted base amounts
                    itemView.tvQuantity.text = totalQuantity.ncFormatDecimal()
                    itemView.tvBaseTotalPrice.visibility = View.VISIBLE
                    itemView.tvBaseRealPrice.visibility = View.VISIBLE
                    itemView.tvBaseSpecialTotalPrice.visibility = View.VISIBLE
                    itemView.tvBaseSpecialRealPrice.visibility = View.VISIBLE
                    itemView.tvTotalPrice.text = "${symbol?.sign}${totalPrice.ncFormatMoney()}"
                    itemView.tvBaseTotalPrice.text = "￥${totalBasePrice.ncFormatMoney()}"
                    itemView.tvSpecialTotalPrice.text = "${symbol?.sign}${model.specialPrice.ncFormatMoney()}"
                    itemView.tvBaseSpecialTotalPrice.text = "￥${model.specialPrice?.multiply(rate).ncFormatMoney()}"
                    itemView.tvRealPrice.text = "${symbol?.sign}${model.receivedPrice.ncFormatMoney()}"
                    itemView.tvBaseRealPrice.text = "￥${model.receivedPrice?.multiply(rate).ncFormatMoney()}"
                    itemView.tvSpecialRealPrice.text = "${symbol?.sign}${model.receivedSpecialPrice.ncFormatMoney()}"
                    itemView.tvBaseSpecialRealPrice.text = "￥${model.receivedSpecialPrice?.multiply(rate).ncFormatMoney()}"
                    maskCost()
                }
            } else {
                itemView.tvBaseTotalPrice.visibility = View.GONE
                itemView.tvBaseRealPrice.visibility = View.GONE
                itemView.tvBaseSpecialTotalPrice.visibility = View.GONE
                itemView.tvBaseSpecialRealPrice.visibility = View.GONE
                itemView.tvTotalPrice.text = "￥${totalPrice.ncFormatMoney()}"
                itemView.tvSpecialTotalPrice.text = "￥${model.specialPrice.ncFormatMoney()}"
                itemView.tvRealPrice.text = "￥${model.receivedPrice.ncFormatMoney()}"
                itemView.tvSpecialRealPrice.text = "￥${model.receivedSpecialPrice.ncFormatMoney()}"
            }
        } else {
            // Hides the special views and clears the strike-through that an earlier special-price
            // bind of this recycled holder may have set.
            itemView.tvSpecialTotalPrice.visibility = View.GONE
            itemView.tvSpecialRealPrice.visibility = View.GONE
            itemView.tvTotalPrice.setTextColor(Color.parseColor("#333333"))
            itemView.tvRealPrice.setTextColor(Color.parseColor("#333333"))
            itemView.tvTotalPrice.paint.flags = Paint.ANTI_ALIAS_FLAG
            itemView.tvBaseTotalPrice.paint.flags = Paint.ANTI_ALIAS_FLAG
            itemView.tvRealPrice.paint.flags = Paint.ANTI_ALIAS_FLAG
            itemView.tvBaseRealPrice.paint.flags = Paint.ANTI_ALIAS_FLAG

            if (model.currency != 1) {
                CurrencyHelper.getMultiCurrency(itemView.context, model.currency) { symbol ->
                    // Foreign currency: show the order currency and the converted base amounts
                    itemView.tvQuantity.text = totalQuantity.ncFormatDecimal()
                    itemView.tvBaseTotalPrice.visibility = View.VISIBLE
                    itemView.tvBaseRealPrice.visibility = View.VISIBLE
                    // The special base views stay hidden here, even though the callback makes the
                    // other base views visible.
                    itemView.tvBaseSpecialTotalPrice.visibility = View.GONE
                    itemView.tvBaseSpecialRealPrice.visibility = View.GONE
                    itemView.tvTotalPrice.text = "${symbol?.sign}${totalPrice.ncFormatMoney()}"
                    itemView.tvBaseTotalPrice.text = "￥${totalBasePrice.ncFormatMoney()}"
                    itemView.tvRealPrice.text = "${symbol?.sign}${model.receivedPrice.ncFormatMoney()}"
                    itemView.tvBaseRealPrice.text = "￥${model.receivedPrice?.multiply(rate).ncFormatMoney()}"
                    maskCost()
                }
            } else {
                // All four base views are hidden here, which also undoes a foreign-currency bind
                // left on the recycled holder.
                itemView.tvBaseTotalPrice.visibility = View.GONE
                itemView.tvBaseRealPrice.visibility = View.GONE
                itemView.tvBaseSpecialTotalPrice.visibility = View.GONE
                itemView.tvBaseSpecialRealPrice.visibility = View.GONE
                itemView.tvTotalPrice.text = "￥${totalPrice.ncFormatMoney()}"
                itemView.tvRealPrice.text = "￥${model.receivedPrice.ncFormatMoney()}"
            }
        }

        // Without authority 249, every price view shows "-1" in place of an amount. This runs
        // after the branches above, so it overrides the text they set directly; the currency
        // callbacks, which may answer later, run it again.
        maskCost()
    }

    /**
     * Does nothing when authority 249 is present, which leaves the formatted amounts in place. It
     * never touches tvQuantity, so the quantity stays visible either way.
     */
    private fun maskCost() {
        if (!SystemConfigHelper.authorities.contains(249)) {
            itemView.tvTotalPrice.text = "-1"
            itemView.tvBaseTotalPrice.text = "-1"
            itemView.tvSpecialTotalPrice.text = "-1"
            itemView.tvBaseSpecialTotalPrice.text = "-1"
            itemView.tvRealPrice.text = "-1"
            itemView.tvBaseRealPrice.text = "-1"
            itemView.tvSpecialRealPrice.text = "-1"
            itemView.tvBaseSpecialRealPrice.text = "-1"
        }
    }
}
