/*
 * Renders a flat list of detail items, where each item's type number picks both its view holder
 * and its binding. Types with their own holders get the currency, exchange rate or order state
 * from mDetail. Every other type falls through to a generic two-text row whose texts come from
 * texts(), and a type it does not know shows as blank. setData takes the detail and the items
 * together because binding reads both.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.comm.model.AbandonRecord
import com.minovia.orderprocurement.comm.model.Comment
import com.minovia.orderprocurement.comm.model.ReturnAbandonRecord
import com.minovia.orderprocurement.comm.model.ReturnRecord
import com.minovia.orderprocurement.procurement.model.ProcurementDetailDataItem
import com.minovia.orderprocurement.procurement.model.ProcurementDetailModel
import com.minovia.orderprocurement.procurement.model.ProcurementDetailProductModel
import com.minovia.orderprocurement.procurement.model.QuantityItem
import java.math.BigDecimal

/**
 * The rows of the procurement detail (ProcurementDetailViewModel.buildDetailListData): each view
 * type to its holder; titles, product lines, remarks and record footers are two-text rows.
 */
class ProcurementDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order; the type of each item decides how it is drawn.
     */
    private var mItems: List<ProcurementDetailDataItem> = emptyList()
    /**
     * Source of the currency, exchange rate and order state for the holders that need them; the
     * defaults apply while it is null.
     */
    private var mDetail: ProcurementDetailModel? = null

    /**
     * Replaces both the detail and the items, then redraws everything.
     */
    fun setData(detail: ProcurementDetailModel?, items: List<ProcurementDetailDataItem>) {
        mDetail = detail
        mItems = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = mItems.size

    /**
     * The item's type is used directly as the view type, so the type numbers in onCreateViewHolder
     * and texts() must match those of the items.
     */
    override fun getItemViewType(position: Int) = mItems[position].type

    /**
     * Example: type 9 gets DetailRecordGroupViewHolder, while type 6 (a remark) falls through to
     * the generic text row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        3 -> DetailExtraPriceViewHolder(parent)
        4 -> DetailTotalPriceViewHolder(parent)
        9, 12, 24, 25 -> DetailRecordGroupViewHolder(parent)
        22 -> DetailPaymentHeaderViewHolder(parent)
        23 -> DetailPaymentViewHolder(parent)
        26, 27 -> DetailEndActionViewHolder(parent)
        28 -> DetailAttachmentViewHolder(parent)
        else -> object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.opt_detail_text_row, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mItems[position]
        // Defaults when the detail is null: currency 1, rate 1, and order state 0 below.
        val currency = mDetail?.currency ?: 1
        val rate = mDetail?.exchange_rate ?: BigDecimal.ONE
        // Dispatches on the holder's class rather than on the type; this works because each view
        // type creates only one holder class.
        when (holder) {
            is DetailExtraPriceViewHolder -> holder.update(item, currency)
            is DetailTotalPriceViewHolder -> holder.update(item)
            is DetailRecordGroupViewHolder -> holder.update(item, mDetail?.orderStatus ?: 0)
            is DetailPaymentHeaderViewHolder -> holder.update(item, rate)
            is DetailPaymentViewHolder -> holder.update(item, currency, rate)
            is DetailEndActionViewHolder -> holder.update(item)
            is DetailAttachmentViewHolder -> holder.update(item)
            else -> {
                // Generic row: the left text and the right text come from texts().
                val (left, right) = texts(item)
                holder.itemView.findViewById<TextView>(R.id.tvLeft).text = left
                holder.itemView.findViewById<TextView>(R.id.tvRight).text = right
            }
        }
    }

    /**
     * Each cast assumes item.data has the class that its type implies; a mismatch throws
     * ClassCastException. Headings have an empty right text.
     */
    private fun texts(item: ProcurementDetailDataItem): Pair<String, String> = when (item.type) {
        // data is a Pair whose second value must be a BigDecimal quantity; the first value is
        // shown as is.
        1 -> (item.data as Pair<*, *>).let { "产品（${it.first}）" to "数量：${(it.second as BigDecimal).ncFormatDecimal()}" }
        // A missing name shows "--", a missing code or unit shows nothing, and the unit follows
        // the quantity directly.
        2 -> (item.data as ProcurementDetailProductModel).let { "${it.name ?: "--"} ${it.code ?: ""}" to "${it.quantity.ncFormatDecimal()}${it.unit ?: ""}" }
        5 -> "备注" to ""
        6 -> (item.data as Comment).let { (it.comment ?: "") to "${it.staffName ?: ""} ${it.createTime ?: ""}" }
        8 -> "收货记录" to ""
        11 -> "已作废收货" to ""
        15 -> "退货记录" to ""
        18 -> "已作废退货" to ""
        21 -> "付款记录" to ""
        // The four kinds of record line share one format: the product on the left and the quantity
        // on the right.
        10, 13, 16, 19 -> (item.data as QuantityItem).let { "${it.product?.name ?: "--"} ${it.product?.code ?: ""}" to it.quantity.ncFormatDecimal() }
        // Types 14, 17 and 20 put their whole text on the left.
        14 -> "作废原因：${(item.data as AbandonRecord).deleteReason ?: ""}" to ""
        17 -> "退货时间：${(item.data as ReturnRecord).returnTime ?: ""}" to ""
        20 -> "作废原因：${(item.data as ReturnAbandonRecord).deleteReason ?: ""}" to ""
        else -> "" to ""
    }
}
