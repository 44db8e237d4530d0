/*
 * Fills the payment-summary header row of a procurement detail list from the PaymentRecordModel
 * held in the item's data. The update method picks one of two layouts from the record's currency
 * code. Code 1 shows five amounts with a literal ￥ prefix and hides the five base-amount views.
 * Any other code shows those views and fills both sets inside a CurrencyHelper.getMultiCurrency
 * callback, converting to base amounts with the caller's exchangeRate. After either branch the
 * same authority check overwrites all ten texts, so the masking always has the last word when the
 * authority is missing.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView

import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.comm.model.PaymentRecordModel
import com.minovia.orderprocurement.helper.CurrencyHelper
import com.minovia.orderprocurement.procurement.model.ProcurementDetailDataItem
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatMoney

import java.math.BigDecimal

/**
 * The row layout is inflated against parent without attaching, as RecyclerView requires. Each
 * update looks its views up again with findViewById instead of caching them.
 */
class DetailPaymentHeaderViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.opt_detail_payment_header, parent, false)) {
    /**
     * The item's data must be a PaymentRecordModel, or the cast throws ClassCastException.
     * exchangeRate turns record amounts into base amounts: a total of 100 and paid 40 at rate 6.5
     * give unpaid 60 and base unpaid 390.
     */
    fun update(value: ProcurementDetailDataItem, exchangeRate: BigDecimal) {
        (value.data as PaymentRecordModel).run {
            // Holders are recycled, so both branches set visibility explicitly. Without this, a
            // row could keep the base views shown or hidden from the record it last displayed.
            if (currency == 1) {
                itemView.findViewById<TextView>(R.id.tvBaseReceivedPrice).visibility = GONE
                itemView.findViewById<TextView>(R.id.tvBasePaidPrice).visibility = GONE
                itemView.findViewById<TextView>(R.id.tvBaseUnpaidPrice).visibility = GONE
                itemView.findViewById<TextView>(R.id.tvBaseRealReceivedPrice).visibility = GONE
                itemView.findViewById<TextView>(R.id.tvBaseReturnPrice).visibility = GONE
                itemView.findViewById<TextView>(R.id.tvReceivedPrice).text = "￥${totalPrice.ncFormatMoney()}"
                itemView.findViewById<TextView>(R.id.tvPaidPrice).text = "￥${paidPrice.ncFormatMoney()}"
                // Unpaid is not stored but derived as total minus paid. The safe call passes null
                // on to ncFormatMoney when totalPrice is null.
                itemView.findViewById<TextView>(R.id.tvUnpaidPrice).text = "￥${(totalPrice?.subtract(paidPrice)).ncFormatMoney()}"
                itemView.findViewById<TextView>(R.id.tvRealReceivedPrice).text = "￥${realPrice.ncFormatMoney()}"
                itemView.findViewById<TextView>(R.id.tvReturnPrice).text = "￥${returnPrice.ncFormatMoney()}"
            } else {
                itemView.findViewById<TextView>(R.id.tvBaseReceivedPrice).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tvBasePaidPrice).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tvBaseUnpaidPrice).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tvBaseRealReceivedPrice).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.tvBaseReturnPrice).visibility = VISIBLE
                // The base views are made visible before this call, so the layout does not depend
                // on when the callback runs. The currency sign comes from the object handed to the
                // callback.
                CurrencyHelper.getMultiCurrency(itemView.context, currency!!) {
                    // Returning early keeps the callback from replacing the masked "-1" texts,
                    // whether it runs before or after the masking block below.
                    if (!SystemConfigHelper.authorities.contains(249)) return@getMultiCurrency
                    itemView.findViewById<TextView>(R.id.tvReceivedPrice).text = "${it?.sign}${totalPrice.ncFormatMoney()}"
                    itemView.findViewById<TextView>(R.id.tvPaidPrice).text = "${it?.sign}${paidPrice.ncFormatMoney()}"
                    itemView.findViewById<TextView>(R.id.tvUnpaidPrice).text = "${it?.sign}${(totalPrice?.subtract(paidPrice)).ncFormatMoney()}"
                    itemView.findViewById<TextView>(R.id.tvRealReceivedPrice).text = "${it?.sign}${realPrice.ncFormatMoney()}"
                    itemView.findViewById<TextView>(R.id.tvReturnPrice).text = "${it?.sign}${returnPrice.ncFormatMoney()}"

                    // Base amounts always carry the literal ￥ prefix, whatever sign the foreign
                    // amounts use.
                    itemView.findViewById<TextView>(R.id.tvBaseReceivedPrice).text = "￥${(totalPrice?.multiply(exchangeRate)).ncFormatMoney()}"
                    itemView.findViewById<TextView>(R.id.tvBasePaidPrice).text = "￥${(paidPrice?.multiply(exchangeRate)).ncFormatMoney()}"
                    // The difference is taken in the record's currency and then converted, so it
                    // matches the unpaid figure shown above it.
                    itemView.findViewById<TextView>(R.id.tvBaseUnpaidPrice).text = "￥${(totalPrice?.subtract(paidPrice)?.multiply(exchangeRate)).ncFormatMoney()}"
                    itemView.findViewById<TextView>(R.id.tvBaseRealReceivedPrice).text = "￥${(realPrice?.multiply(exchangeRate)).ncFormatMoney()}"
                    itemView.findViewById<TextView>(R.id.tvBaseReturnPrice).text = "￥${(returnPrice?.multiply(exchangeRate)).ncFormatMoney()}"
                }
            }

            // Amounts are masked without authority 249
            if (!SystemConfigHelper.authorities.contains(249)) {
                // This runs after both branches and also masks the base views in the code-1 branch
                // where they are hidden, so no stale amount survives in a recycled holder.
                itemView.findViewById<TextView>(R.id.tvReceivedPrice).text = "-1"
                itemView.findViewById<TextView>(R.id.tvPaidPrice).text = "-1"
                itemView.findViewById<TextView>(R.id.tvUnpaidPrice).text = "-1"
                itemView.findViewById<TextView>(R.id.tvRealReceivedPrice).text = "-1"
                itemView.findViewById<TextView>(R.id.tvReturnPrice).text = "-1"
                itemView.findViewById<TextView>(R.id.tvBaseReceivedPrice).text = "-1"
                itemView.findViewById<TextView>(R.id.tvBasePaidPrice).text = "-1"
                itemView.findViewById<TextView>(R.id.tvBaseUnpaidPrice).text = "-1"
                itemView.findViewById<TextView>(R.id.tvBaseRealReceivedPrice).text = "-1"
                itemView.findViewById<TextView>(R.id.tvBaseReturnPrice).text = "-1"
            }
        }
    }
}
