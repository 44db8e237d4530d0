/*
 * Binds a list of process task history records into RecyclerView rows, each showing staff and
 * time, quantity counts with colour-coded status tags, attached images and a remark. Callers fill
 * the adapter through setAll and set listener, isRepairRecord, snWorkReport and unit before rows
 * bind. Each view holder keeps the position and item of its last bind, so its delete and history
 * buttons report the record currently on screen. Whether a record needs QC decides which of two
 * layouts a row uses, and the state codes decide tag colours and whether deleting is allowed.
 */
package com.jaltero.procedure.module.adapter

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.list.divider.VerticalDividerItemDecoration
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.procedure.R
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.formatNumberUnit
import com.jaltero.procedure.formatRelativeTime
import com.jaltero.procedure.module.entities.ProcessTaskHistoryItem

/**
 * Each row is inflated by an inner view holder, which reads this adapter's list, flags, unit and
 * listener at bind time.
 */
class ProcessTaskHistoryAdapter(private val context: Context) :
    RecyclerView.Adapter<ProcessTaskHistoryAdapter.ProcessUpdateRecordViewHolder>() {
    /**
     * Callbacks get both the adapter position and the record itself, taken from the holder's last
     * bind.
     */
    interface OnAdapterItemActionListener {
        fun onItemClick(position: Int, value: ProcessTaskHistoryItem)
        fun onItemDelete(position: Int, value: ProcessTaskHistoryItem)
    }

    /**
     * When null, taps on delete and history are ignored.
     */
    var listener: OnAdapterItemActionListener? = null

    /**
     * Rows bind by index into this list, so its order is the display order; replace it through
     * setAll so the view is refreshed.
     */
    val dataList = ArrayList<ProcessTaskHistoryItem>()
    /**
     * When true, every record that needs QC shows the repair form of the booking label, whatever
     * its own isRepair value.
     */
    var isRepairRecord = false

    /**
     * Only the value 1 shows the history icon on every row; any other value hides it.
     */
    var snWorkReport = 0

    /**
     * Must be non-null when rows bind, because update dereferences it with !! for every quantity
     * it formats.
     */
    var unit: String? = ""

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ProcessUpdateRecordViewHolder {
        // Each new holder inflates its own row layout and builds its own image list and click
        // handlers once.
        return ProcessUpdateRecordViewHolder(parent)
    }

    override fun getItemCount() = dataList.size
    /**
     * A null list empties the adapter rather than keeping the old rows.
     */
    fun setAll(list: List<ProcessTaskHistoryItem>?) {
        dataList.clear()
        list?.let {
            dataList.addAll(it)
        }
        // The whole list is redrawn, since no item-level change information is kept.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProcessUpdateRecordViewHolder, position: Int) {
        holder.update(position)
    }

    /**
     * Inner, so it can use the adapter's context, dataList, listener and display flags directly.
     */
    inner class ProcessUpdateRecordViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(
        LayoutInflater.from(context).inflate(
            R.layout.pd_item_process_update_record,
            parent, false
        )
    ) {
        /**
         * One nested image adapter per holder, reused across binds and refilled by update.
         */
        private val imageAdapter: ImageItemAdapter

        /**
         * Stay null until the first bind; the click handlers ignore taps while either is null.
         */
        var itemPosition: Int? = null
        var historyItem: ProcessTaskHistoryItem? = null

        init {
            val rv = itemView.findViewById<RecyclerView>(R.id.image_recycler_view)
            // Images scroll sideways within the row.
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            imageAdapter = ImageItemAdapter(context)
            rv.layoutManager = layoutManager
            // The divider is transparent and drawn before the first and after the last image, so
            // it only adds spacing.
            rv.addItemDecoration(
                VerticalDividerItemDecoration.Builder(context)
                    .sizeResId(R.dimen.margin_8)
                    .color(Color.TRANSPARENT)
                    .showFirstDivider()
                    .showLastDivider()
                    .build()
            )
            rv.adapter = imageAdapter
            // Click handlers are set once here, so they read the position and item at tap time
            // rather than capturing them.
            DelayClick(itemView.findViewById<ImageButton>(R.id.delete_btn)).onClick {
                val position = itemPosition
                val item = historyItem
                if (position != null && item != null) {
                    listener?.onItemDelete(position, item)
                }
            }

            DelayClick(itemView.findViewById<ImageView>(R.id.snHistory)).onClick {
                val position = itemPosition
                val item = historyItem
                if (position != null && item != null) {
                    listener?.onItemClick(position, item)
                }
            }
        }

        /**
         * Sets every view's visibility and style on each call, since a recycled holder still shows
         * whatever its previous record set.
         */
        fun update(position: Int) {
            itemPosition = position
            historyItem = dataList[position]
            val staffTv = itemView.findViewById<TextView>(R.id.staff_text)
            val deleteTv = itemView.findViewById<ImageButton>(R.id.delete_btn)
            val snHistoryView = itemView.findViewById<ImageView>(R.id.snHistory)
            val qualifiedReportTv = itemView.findViewById<TextView>(R.id.qualified_label)
            val qualifiedReportStateTv = itemView.findViewById<TextView>(R.id.qualified_tag_text)
            val qualifiedReportCountTv = itemView.findViewById<TextView>(R.id.qualified_number_text)
            val unqualifiedImage = itemView.findViewById<ImageView>(R.id.unqualified_image)
            val unqualifiedReportTv = itemView.findViewById<TextView>(R.id.unqualified_label)
            val unqualifiedReportStateTv = itemView.findViewById<TextView>(R.id.unqualified_tag)
            val unqualifiedReportCountTv =
                itemView.findViewById<TextView>(R.id.unqualified_number_text)
            val imageRv = itemView.findViewById<RecyclerView>(R.id.image_recycler_view)
            val remarkTitleTv = itemView.findViewById<TextView>(R.id.remark_label)
            val remarkTv = itemView.findViewById<TextView>(R.id.remark_text)

            staffTv.text = "${historyItem?.staffName}  ${formatRelativeTime(historyItem?.createTime)}"
            // Delete starts hidden and is shown only when the state checks below allow it.
            deleteTv.visibility = View.GONE
            val grey3 = ContextCompat.getColor(context, R.color.procedure_text3)
            val grey2 = ContextCompat.getColor(context, R.color.procedure_text2)
            val grey = ContextCompat.getColor(context, R.color.text4)
            if (snWorkReport == 1) {
                snHistoryView.visibility = View.VISIBLE
            } else {
                snHistoryView.visibility = View.GONE
            }
            // Records whose needQc is anything but 1, including null, show separate qualified and
            // unqualified counts.
            if (historyItem?.needQc != 1) {
                qualifiedReportTv.text = "合格品"
                qualifiedReportStateTv.text = historyItem?.qfdTagName
                // Restored to visible first because the zero-quantity check below may have hidden
                // them on an earlier bind.
                unqualifiedImage.visibility = View.VISIBLE
                unqualifiedReportTv.visibility = View.VISIBLE
                unqualifiedReportStateTv.visibility = View.VISIBLE
                unqualifiedReportCountTv.visibility = View.VISIBLE
                // Delete appears only when both states are 2, 5 or 8; for example qfdState 5 with
                // uqfdState 3 keeps it hidden.
                if (listOf(2, 5, 8).contains(historyItem?.qfdState) && listOf(
                        2,
                        5,
                        8
                    ).contains(historyItem?.uqfdState)
                ) {
                    deleteTv.visibility = View.VISIBLE
                }
                // States 0, 3, 6 get a grey tag, 1, 2, 7, 8 a yellow one and any other value, such
                // as 5 or null, a red one.
                when (historyItem?.qfdState) {
                    0, 3, 6 -> {
                        qualifiedReportStateTv.setBackgroundResource(R.drawable.tag_grey_line)
                        qualifiedReportStateTv.setTextColor(grey2)
                    }

                    1, 7, 2, 8 -> {
                        qualifiedReportStateTv.setBackgroundResource(R.drawable.tag_yellow_line)
                        qualifiedReportStateTv.setTextColor(grey3)
                    }

                    else -> {
                        qualifiedReportStateTv.setBackgroundResource(R.drawable.tag_red_line)
                        qualifiedReportStateTv.setTextColor(grey)
                    }
                }
                // The quantity is formatted to the configured number of decimal places, then
                // joined with the unit.
                qualifiedReportCountTv.text =
                    formatNumberUnit(formatDecimal(historyItem?.qualifiedQty, SystemConfigHelper.lengthOfQuantity),
                        unit!!)
                unqualifiedReportStateTv.text = historyItem?.uqfdTagName
                when (historyItem?.uqfdState) {
                    0, 3, 6 -> {
                        unqualifiedReportStateTv.setBackgroundResource(R.drawable.tag_grey_line)
                        unqualifiedReportStateTv.setTextColor(grey2)
                    }

                    1, 7, 2, 8 -> {
                        unqualifiedReportStateTv.setBackgroundResource(R.drawable.tag_yellow_line)
                        unqualifiedReportStateTv.setTextColor(grey3)
                    }

                    else -> {
                        unqualifiedReportStateTv.setBackgroundResource(R.drawable.tag_red_line)
                        unqualifiedReportStateTv.setTextColor(grey)
                    }
                }

                unqualifiedReportCountTv.text =
                    formatNumberUnit(formatDecimal(historyItem?.unQualifiedQty, SystemConfigHelper.lengthOfQuantity),
                        unit!!)

                // A zero unqualified quantity, such as "0" giving 0.0, hides the whole unqualified
                // line.
                if (historyItem?.unQualifiedQty!!.toDouble() == 0.0) {
                    unqualifiedImage.visibility = View.GONE
                    unqualifiedReportTv.visibility = View.GONE
                    unqualifiedReportStateTv.visibility = View.GONE
                    unqualifiedReportCountTv.visibility = View.GONE
                }

            } else {
                // The right-hand test reduces to isRepair == 1, so the repair label shows when the
                // adapter flag is set or the record itself is a repair.
                if (isRepairRecord || (!isRepairRecord && historyItem!!.isRepair == 1)) {
                    qualifiedReportTv.text = "报工数·返修".formatNumberUnit("·", dotColor = 0x20, textSize = 24)
                } else {
                    qualifiedReportTv.text = "报工数"
                }
                qualifiedReportStateTv.text = historyItem?.jbkTagName
                // Records needing QC show a single booking count, so the unqualified line is
                // always hidden here.
                unqualifiedImage.visibility = View.GONE
                unqualifiedReportTv.visibility = View.GONE
                unqualifiedReportStateTv.visibility = View.GONE
                unqualifiedReportCountTv.visibility = View.GONE

                // Here deletion depends only on jbkState being 2, 5 or 8.
                if (listOf(2, 5, 8).contains(historyItem?.jbkState)) {
                    deleteTv.visibility = View.VISIBLE
                }
                // Uses the same colour mapping as the qualified and unqualified tags above.
                when (historyItem?.jbkState) {
                    0, 3, 6 -> {
                        qualifiedReportStateTv.setBackgroundResource(R.drawable.tag_grey_line)
                        qualifiedReportStateTv.setTextColor(grey2)
                    }

                    1, 7, 2, 8 -> {
                        qualifiedReportStateTv.setBackgroundResource(R.drawable.tag_yellow_line)
                        qualifiedReportStateTv.setTextColor(grey3)
                    }

                    else -> {
                        qualifiedReportStateTv.setBackgroundResource(R.drawable.tag_red_line)
                        qualifiedReportStateTv.setTextColor(grey)
                    }
                }

                qualifiedReportCountTv.text =
                    formatNumberUnit(formatDecimal(historyItem?.jobBookingQty,
                        SystemConfigHelper.lengthOfQuantity), unit!!)
                // Text is set although the line stays hidden in this branch.
                unqualifiedReportCountTv.text =
                    formatNumberUnit(formatDecimal(historyItem?.unQualifiedQty,
                        SystemConfigHelper.lengthOfQuantity), unit!!)
            }

            // The image list is hidden when images is null or empty, and otherwise refilled with
            // this record's images.
            if (!historyItem?.images.isNullOrEmpty()) {
                imageRv.visibility = View.VISIBLE
                imageAdapter.setAll(historyItem?.images!!)
            } else {
                imageRv.visibility = View.GONE
            }

            // Remarks that are null, empty or only whitespace hide both the title and the text.
            if (historyItem?.comments.isNullOrBlank()) {
                remarkTitleTv.visibility = View.GONE
                remarkTv.visibility = View.GONE
            } else {
                remarkTitleTv.visibility = View.VISIBLE
                remarkTv.visibility = View.VISIBLE
                remarkTv.text = historyItem?.comments
            }
        }
    }

}
