/*
 * Fills one payment row of a procurement detail list from the Payment held in the item's data:
 * customer, date, serial number, a status line and the amount. The currency code comes from the
 * caller, not the record. update uses it to choose between a single ￥-prefixed amount and a
 * foreign amount plus a converted base amount, set in a CurrencyHelper.getMultiCurrency callback.
 * The authority check at the end masks both amount views last.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView

import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.comm.model.Payment
import com.minovia.orderprocurement.helper.CurrencyHelper
import com.minovia.orderprocurement.procurement.model.ProcurementDetailDataItem
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatMoney

import java.math.BigDecimal

class DetailPaymentViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.opt_detail_payment, parent, false)) {
    /**
     * value.data must be a Payment, or the cast throws. exchangeRate converts paymentMoney to the
     * base amount; for example, 200 at rate 6.5 shows 1300 in tvBasePrice.
     */
    fun update(value: ProcurementDetailDataItem, currency: Int, exchangeRate: BigDecimal) {
        (value.data as Payment).run {
            itemView.findViewById<TextView>(R.id.tvCustomerName).text = customerName
            itemView.findViewById<TextView>(R.id.tvDate).text = paymentDate
            itemView.findViewById<TextView>(R.id.tvNo).text = "流水号：${paymentNumber}"

            // Any writeOffsProgress outside 0 to 2, including null, falls back to the same label
            // as 0.
            val statusStr = when (writeOffsProgress) {
                0 -> "未核销"
                1 -> "部分核销"
                2 -> "全部核销"
                else -> "未核销"
            }
            itemView.findViewById<TextView>(R.id.tvStatus).text = "${stateDesc} ${statusStr}"

            if (currency != 1) {
                itemView.findViewById<TextView>(R.id.tvBasePrice).visibility = VISIBLE
                CurrencyHelper.getMultiCurrency(itemView.context, currency) {
                    // The early return stops the callback from overwriting the "-1" masking
                    // applied below, however the callback is timed.
                    if (!SystemConfigHelper.authorities.contains(249)) return@getMultiCurrency
                    itemView.findViewById<TextView>(R.id.tvPrice).text = "${it?.sign}${paymentMoney.ncFormatMoney()}"
                    itemView.findViewById<TextView>(R.id.tvBasePrice).text = "￥${(paymentMoney?.multiply(exchangeRate)).ncFormatMoney()}"
                }
            } else {
                // The base view is hidden for code 1 and made visible again in the other branch,
                // because the holder may be reused for a row with a different currency.
                itemView.findViewById<TextView>(R.id.tvBasePrice).visibility = GONE
                itemView.findViewById<TextView>(R.id.tvPrice).text = "￥${paymentMoney.ncFormatMoney()}"
            }

            // Amounts are masked without authority 249
            if (!SystemConfigHelper.authorities.contains(249)) {
                // tvBasePrice is masked even when hidden, so a recycled holder never keeps an
                // earlier amount in it.
                itemView.findViewById<TextView>(R.id.tvPrice).text = "-1"
                itemView.findViewById<TextView>(R.id.tvBasePrice).text = "-1"
            }
        }
    }
}
