/*
 * Row showing one extra charge's name and amount. For the base currency (code 1) it shows a ￥
 * amount and hides the base-price line. For any other currency it fetches the currency's sign,
 * then shows the amount with that sign plus the base-currency equivalent. Without authority 249,
 * both amounts read -1.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.comm.model.ExtraPrice
import com.minovia.orderprocurement.comm.model.MultiCurrency
import com.minovia.orderprocurement.helper.CurrencyHelper
import com.minovia.orderprocurement.procurement.model.ProcurementDetailDataItem
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatMoney
import kotlinx.android.synthetic.main.opt_detail_extra_price.view.*

class DetailExtraPriceViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.opt_detail_extra_price, parent, false)) {
    fun update(value: ProcurementDetailDataItem, currency: Int) {
        val price = value.data as ExtraPrice
        itemView.tvName.text = price.name

        if (currency != 1) {
            // The callback may run after update returns, so it repeats the -1 masking itself; a
            // null currency renders its sign as the text null.
            CurrencyHelper.getMultiCurrency(itemView.context, currency, fun(multiCurrency: MultiCurrency?) {
                itemView.tvValue.text = "${multiCurrency?.sign}${price.price.ncFormatMoney()}"
                itemView.tvBasePrice.visibility = View.VISIBLE
                itemView.tvBasePrice.text = "￥${price.baseCurrencyPrice.ncFormatMoney()}"
                if (!SystemConfigHelper.authorities.contains(249)) { //隐藏成本
                    itemView.tvValue.text = "-1"
                    itemView.tvBasePrice.text = "-1"
                }
            })
        } else {
            itemView.tvValue.text = "￥${price.price.ncFormatMoney()}"
            itemView.tvBasePrice.visibility = View.GONE
        }

        // Masks the base-currency branch, and also a callback that has already run.
        if (!SystemConfigHelper.authorities.contains(249)) { //隐藏成本
            itemView.tvValue.text = "-1"
            itemView.tvBasePrice.text = "-1"
        }
    }
}
