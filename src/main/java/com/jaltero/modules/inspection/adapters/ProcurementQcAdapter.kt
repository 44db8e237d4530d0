/*
 * Shows procurement quality-check orders as cards holding supplier, order number and creation
 * time, with the order's inspection records stacked underneath. Each bind rebuilds those record
 * rows: one ProductItemView per record, thin dividers between them, and a throttled click that
 * passes the record to the listener from setOnItemClickListener. Record rows format quantities
 * with the decimal length from the attached worker's system config, so attachWorker must be called
 * before any row is bound.
 */
package com.jaltero.modules.inspection.adapters

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.ProcurementQcItem
import com.jaltero.bean.ProcurementQcRecord
import com.jaltero.bean.Tag
import com.jaltero.formatAttributes
import com.jaltero.modules.OnAdapterItemClickListener
import com.jaltero.modules.inspection.workers.ProcurementQcWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.AppUtil
import com.jaltero.util.DataFormatUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.util.concurrent.TimeUnit

/**
 * Rows come from listData, which grows only through addAll and empties only through clear; both
 * trigger a full refresh rather than item-level notifications.
 */
class ProcurementQcAdapter(private val context: Context) : RecyclerView.Adapter<ProcurementQcAdapter.ProcurementInspectionViewHolder>() {
    private val listData = ArrayList<ProcurementQcItem>()
    private var itemClickListener: OnAdapterItemClickListener<ProcurementQcRecord>? = null

    override fun onBindViewHolder(holder: ProcurementInspectionViewHolder, position: Int) {
        holder.update(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProcurementInspectionViewHolder {
        return ProcurementInspectionViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * Appends after the existing rows, so repeated calls add pages; to replace the contents, call
     * clear first.
     */
    fun addAll(items: List<ProcurementQcItem>) {
        listData.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * This notifies, so the view drops the old rows at once.
     */
    fun clear() {
        listData.clear()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(l: OnAdapterItemClickListener<ProcurementQcRecord>) {
        itemClickListener = l
    }

    private var worker: ProcurementQcWorker? = null

    fun attachWorker(worker: ProcurementQcWorker) {
        this.worker = worker
    }

    /**
     * Inner so it can read the adapter's context, listData and itemClickListener; each holder
     * inflates its own card and wires its tag flow layout once, at construction.
     */
    inner class ProcurementInspectionViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_purchase_test, parent, false)) {
        private val tags = ArrayList<Tag>()
        private val tagAdapter = object : TagAdapter<Tag>(tags) {
            // Builds one small white, centred label per tag, with paddings from dimension
            // resources; a null tag throws on the non-null assertion.
            override fun getView(parent: FlowLayout?, position: Int, t: Tag?): View {
                val textView = TextView(context)
                textView.textSize = 10f
                textView.setTextColor(Color.WHITE)
                textView.gravity = Gravity.CENTER

                textView.text = t!!.name

                val hPadding = context.resources.getDimension(R.dimen.padding_tag_horizontal).toInt()
                val vPadding = context.resources.getDimension(R.dimen.padding_tag_vertical).toInt()
                textView.setPadding(hPadding, vPadding, hPadding, vPadding)

                return textView

            }
        }

        init {
            itemView.findViewById<TagFlowLayout>(R.id.item_tag_layout).adapter = tagAdapter
        }

        private var itemPosition: Int? = null
        private var itemValue: ProcurementQcItem? = null

        /**
         * Runs on every bind, including when a recycled holder is reused for another position, so
         * everything shown is set again from listData here.
         */
        fun update(position: Int) {
            itemPosition = position
            itemValue = listData[position]

            itemView.findViewById<TextView>(R.id.item_title).text = itemValue!!.supplierName
            itemView.findViewById<TextView>(R.id.item_text).text = "${itemValue!!.orderNumber} ${itemValue!!.createTime}"

            // Drops the previous item's record rows first; otherwise a recycled holder would keep
            // appending rows from every item it has shown.
            itemView.findViewById<LinearLayout>(R.id.item_product_container).removeAllViews()
            if (itemValue!!.qcRecords != null && itemValue!!.qcRecords.isNotEmpty()) {
                itemValue!!.qcRecords.forEachIndexed({ i, record ->
                    val itemLayout = ProductItemView(context, record)
                    itemView.findViewById<LinearLayout>(R.id.item_product_container).addView(itemLayout)
                    // Each tap reports the record captured for this row; throttleFirst passes the
                    // first tap and drops further taps within one second, so a double tap opens it
                    // once.
                    RxView.clicks(itemLayout)
                            .throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe {
                                itemClickListener?.onAdapterItemClick(record)
                            }
                    // divider between records, none after the last one
                    if (i < itemValue!!.qcRecords.size - 1) {
                        val view = View(context)
                        // Minus one is MATCH_PARENT, so the divider is full width and one pixel
                        // high.
                        view.layoutParams = ViewGroup.LayoutParams(-1, 1)
                        view.setBackgroundResource(R.color.line)
                        itemView.findViewById<LinearLayout>(R.id.item_product_container).addView(view)
                    }
                })
            }
        }
    }

    /**
     * Inner so it can reach the adapter's worker; all content is filled once in init, and a new
     * view is made for each record on every bind.
     */
    inner class ProductItemView(context: Context, record: ProcurementQcRecord) : FrameLayout(context) {
        init {
            LayoutInflater.from(context).inflate(R.layout.item_procurement_qc_product, this)
            AppUtil.setImageViewTint(context, findViewById(R.id.ic_comment), R.mipmap.ic_attach_file_white_18dp, com.jaltero.procedure.R.color.icon_grey)
            findViewById<TextView>(R.id.item_name).text = record.item.name
            findViewById<TextView>(R.id.item_code).text = "[${record.item.code}]"
            findViewById<TextView>(R.id.item_attributes).text = record.item.attributes.formatAttributes()

            // The attachment row shows only when comments hold non-whitespace text, so null, empty
            // and blank comments all hide it.
            if (record.comments.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.item_comment).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.item_comment).visibility = View.VISIBLE
            }

            // Both counts use length_of_quantity from the worker's config, so a missing worker or
            // config throws here.
            findViewById<TextView>(R.id.qualified_text).text = DataFormatUtil.formatDecimal(record.qualified, worker!!.systemConfig!!.length_of_quantity)
            findViewById<TextView>(R.id.unqualified_text).text = DataFormatUtil.formatDecimal(record.unqualified, worker!!.systemConfig!!.length_of_quantity)

            val dateBuilder = StringBuilder()
            // The part before the slash counts everything handled (qualified plus unqualified plus
            // returning); after it come the ordered quantity and the unit, e.g. 3, 1 and 1 of 10
            // pcs gives a string such as 5/10pcs.
            dateBuilder.append(DataFormatUtil.formatDecimal(record.qualified.add(record.unqualified).add(record.returning), worker!!.systemConfig!!.length_of_quantity))
                    .append("/")
                    .append(DataFormatUtil.formatDecimal(record.quantity, worker!!.systemConfig!!.length_of_quantity))
                    .append(record.item.unit)

            // inspected part is shown larger than the total after the slash
            val dateStr = dateBuilder.toString()
            // Splits at the first slash: in 5/10pcs the index is 1, so the 5 is drawn at 1.6 times
            // the size and /10pcs at normal size.
            val index = dateStr.indexOf("/")
            val ssb = SpannableString(dateStr)
            ssb.setSpan(RelativeSizeSpan(1.6f), 0, index, 0)
            ssb.setSpan(RelativeSizeSpan(1.0f), index, dateStr.length, 0)
            findViewById<TextView>(R.id.item_quantity).text = ssb


            // fully inspected records are greyed out
            if (record.qualified.add(record.unqualified).add(record.returning) >= record.quantity) {

                // The handled sum is compared with quantity: 6+3+1 against 10 reaches it and the
                // row greys, while 6+3+0 keeps normal colours; icons, texts and background all
                // switch together.
                val color = ContextCompat.getColor(context, com.jaltero.ncui.R.color.disable_text_color)
                AppUtil.setImageViewTint(context, findViewById(R.id.item_icon), R.mipmap.ic_cubes, com.jaltero.ncui.R.color.disable_text_color)
                AppUtil.setImageViewTint(context, findViewById(R.id.ic_good), R.drawable.ic_good, com.jaltero.ncui.R.color.disable_text_color)
                AppUtil.setImageViewTint(context, findViewById(R.id.ic_bad), R.drawable.ic_bad, com.jaltero.ncui.R.color.disable_text_color)
                findViewById<TextView>(R.id.item_name).setTextColor(color)
                findViewById<TextView>(R.id.item_code).setTextColor(color)
                findViewById<TextView>(R.id.item_attributes).setTextColor(color)
                findViewById<TextView>(R.id.qualified_text).setTextColor(color)
                findViewById<TextView>(R.id.unqualified_text).setTextColor(color)
                findViewById<TextView>(R.id.item_quantity).setTextColor(color)
                setBackgroundResource(com.jaltero.ncui.R.color.light_background)
            }
        }
    }
}
