/*
 * Shows production procedure tasks as RecyclerView rows and passes taps on a row or its buttons to
 * an optional OnAdapterActionListener. Callers append items with addAll and empty the list with
 * clear, and each call rebinds every row. ItemViewHolder inflates one row layout and sets its
 * click handlers once, in init. update then tags the row and its buttons with the current
 * ProcedureTaskItem, so those fixed handlers act on whatever item a recycled row now shows. update
 * also sets button visibility, tip text, colours and optional fields from the item's quantities
 * and flags and from SystemConfigHelper settings.
 */
package com.jaltero.procedure.module.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.minovia.nccomponents.image.setThumbnail
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.procedure.formatAttributes
import com.jaltero.procedure.formatCompleteTimeDuration
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.formatRelativeTime
import com.jaltero.procedure.formatRelativeTimeDuration
import com.jaltero.procedure.formatRelativeTimeDurationNew
import com.jaltero.procedure.getRelativeTimeTextColor
import com.jaltero.procedure.R
import com.jaltero.procedure.module.entities.ProcedureTaskItem

import java.math.BigDecimal
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * The context inflates every row and supplies the strings and drawables used while binding.
 */
class ProcedureProductionAdapter(val context: Context)
    : RecyclerView.Adapter<ProcedureProductionAdapter.ItemViewHolder>() {

    /**
     * Stays null until a caller assigns it, and every handler reaches it through a safe call, so
     * taps do nothing until it is set.
     */
    var onActionListener: OnAdapterActionListener? = null

    /**
     * Each callback gets the ProcedureTaskItem that update stored as the tapped view's tag.
     */
    interface OnAdapterActionListener {
        fun onItemClick(value: ProcedureTaskItem)
        fun onItemLongClick(value: ProcedureTaskItem)
        fun onDispatchBtnClick(value: ProcedureTaskItem)
        fun onRecordClick(value: ProcedureTaskItem)
        fun onReworkClick(value: ProcedureTaskItem)
        /**
         * Gets the item's attribute map and the view the popup should anchor to.
         */
        fun onMoreAttrsClick(itemAttribute: LinkedHashMap<String, String>, anchorView: View) // 弹出自定义属性
    }

    /**
     * Positions passed to update index straight into this list, so its order is the display order.
     */
    private val listData = ArrayList<ProcedureTaskItem>()

    /**
     * Adds the items after the existing ones instead of replacing them, so a full reload needs
     * clear first; notifyDataSetChanged then rebinds all visible rows.
     */
    fun addAll(items: List<ProcedureTaskItem>) {
        listData.addAll(items)
        notifyDataSetChanged()
    }

    fun clear() {
        listData.clear()
        notifyDataSetChanged()
    }

    /**
     * All rows share one layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(parent)

    override fun getItemCount() = listData.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.update(position)
    }

    inner class ItemViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.pd_procedure_prodcution_list_item, parent, false)) {

        /**
         * These handlers are created once per holder and read the item from the view's tag at
         * click time. The casts therefore depend on update having tagged the row and its buttons
         * before any tap.
         */
        init {
            itemView.setOnClickListener {
                val item = it.tag as ProcedureTaskItem
                onActionListener?.onItemClick(item)
            }

            // 派工
            itemView.findViewById<Button>(R.id.btnDispatch).setOnClickListener {
                val item = it.tag as ProcedureTaskItem
                onActionListener?.onDispatchBtnClick(item)
            }
            // 返修
            itemView.findViewById<Button>(R.id.btRepair).setOnClickListener {
                val item = it.tag as ProcedureTaskItem
                onActionListener?.onReworkClick(item)
            }
            // 更多属性
            itemView.findViewById<RelativeLayout>(R.id.showMoreAttrs).setOnClickListener {
                // update tags this container only when the item has a non-empty attribute map, and
                // hides the container otherwise. The popup is anchored to the inner moreAttrs text
                // rather than the container.
                val item = it.tag as ProcedureTaskItem
                if (item.item?.itemAttribute != null) {
                    onActionListener?.onMoreAttrsClick(item.item!!.itemAttribute!!, it.findViewById<TextView>(R.id.moreAttrs))
                }
            }
            // 采集
            itemView.findViewById<Button>(R.id.btnRecord).setOnClickListener {
                onActionListener?.onRecordClick(it.tag as ProcedureTaskItem)
            }
        }

        @SuppressLint("SetTextI18n")
        fun update(position: Int) {
            val item = listData[position]
            itemView.tag = item
            itemView.findViewById<Button>(R.id.btnDispatch).tag = item
            itemView.findViewById<Button>(R.id.btRepair).tag = item
            itemView.findViewById<Button>(R.id.btnRecord).tag = item

            // With images turned on, a missing image or a blank URL both fall back to the small
            // placeholder; with images turned off the icon is removed from the layout.
            if (SystemConfigHelper.showImageUrl) {
                val pic = itemView.findViewById<ImageView>(R.id.ivProductionIcon)
                pic.visibility = View.VISIBLE
                if (item.item?.image != null) {
                    val url = item.item?.image?.url
                    if (url.isNullOrBlank()) {
                        pic.setImageResource(R.drawable.ic_placeholder_small)
                    } else {
                        pic.setThumbnail(url)
                    }
                } else {
                    pic.setImageResource(R.drawable.ic_placeholder_small)
                }
            } else {
                val pic = itemView.findViewById<ImageView>(R.id.ivProductionIcon)
                pic.visibility = View.GONE
            }
            // Re-enabled on every bind because the head-inspecting branch below disables it, and a
            // recycled row would otherwise stay disabled.
            itemView.findViewById<Button>(R.id.btnDispatch).isEnabled = true
            // Prefers punit and uses unit only when punit is null or blank. For example, punit ""
            // and unit "kg" give "kg".
            val unit = if (item.item?.punit.isNullOrBlank()) {
                item.item?.unit
            } else {
                item.item?.punit
            }
            // tvTip can be written up to three times during one bind, and the last write wins.
            // This first choice is overwritten by the completion branch and then by the rework
            // branch whenever those apply.
            if (item.headInspecting) {
                itemView.findViewById<Button>(R.id.btnDispatch).isEnabled = false
                itemView.findViewById<TextView>(R.id.tvTip).text = context.getString(R.string.tip_headInspecting)
            }
            else if (item.lastJobBookingQty != null && item.lastJobBookingQty!!.compareTo(BigDecimal.ZERO) != 0) { // 上次计件量

                // This branch runs only when the last booked quantity is non-null and numerically
                // non-zero. compareTo ignores scale, so 0.00 also counts as zero here.
                itemView.findViewById<TextView>(R.id.tvTip).text = context.getString(
                    R.string.jbk_amount_tip,
                    formatDecimal(item.lastJobBookingQty),
                    unit ?: "",
                    item.lastJobBookingStaffName,
                    formatRelativeTimeDuration(item.lastJobBookingTime)
                )
            } else { // 派工时间  显示时间
                itemView.findViewById<TextView>(R.id.tvTip).text = formatRelativeTimeDurationNew(
                    item.dispatchTime)
            }
            // Two conditions are checked in order. A first procedure that allows over-booking
            // always shows Dispatch. Otherwise, reaching the ideal quantity switches the row to
            // Record.
            val producedNum = item.producedNum
            // 可超量报工且是第一个工序时显示派工按钮
            if (item.canExceedJobBooking && item.firstProcedure) {
                itemView.findViewById<Button>(R.id.btnDispatch).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.btnRecord).visibility = View.GONE
            } else
            //已生产的数量大于或等于应生产的数量
                if (producedNum != null && producedNum != BigDecimal.ZERO && producedNum.compareTo(item.ideallyProductNum) >= 0) {
                    // Reached when producedNum is non-null, non-zero and at least
                    // ideallyProductNum. For example, 10 produced against 10 ideal gives compareTo
                    // 0, so Record is shown and the tip becomes the completion text.
                    itemView.findViewById<Button>(R.id.btnDispatch).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.btnRecord).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvTip).text = context.getString(R.string.tip_complete
                        , formatCompleteTimeDuration(item.lastJobBookingTime))
                } else {
                    itemView.findViewById<Button>(R.id.btnDispatch).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.btnRecord).visibility = View.GONE
                }
            //需要返修就显示返修按钮，否则就不显示
            if (item.shouldRepairNum != null && (item.shouldRepairNum?.toDouble() ?: 0.0) > 0.0) {
                // Any rework quantity above zero shows the rework button and replaces the tip. For
                // example, a quantity of 2 with unit "kg" gives formatDecimal's text for 2, then
                // "kg", then "需要返修". The tip view's background and colour switch as well, and the
                // else branch restores them for recycled rows.
                itemView.findViewById<Button>(R.id.btRepair).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvTip).text = formatDecimal(item.shouldRepairNum,SystemConfigHelper.lengthOfQuantity) + (unit ?: "") + "需要返修"
                itemView.findViewById<TextView>(R.id.tvTipView).background = context.getDrawable(R.drawable.red_btn)
                itemView.findViewById<TextView>(R.id.tvTipView).setTextColor(Color.parseColor("#F5222D"))
            } else {
                itemView.findViewById<Button>(R.id.btRepair).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvTipView).background = context.getDrawable(R.drawable.gray_btn)
                itemView.findViewById<TextView>(R.id.tvTipView).setTextColor(Color.parseColor("#666666"))
            }
            itemView.findViewById<TextView>(R.id.tvProductionCode).text =
                item.item?.code + "|" + item.item?.name

            //显示计划时间的时间段,是否显示具体时间
            itemView.findViewById<TextView>(R.id.tvTime).text = formatRelativeTime(
                item.planStartTime,
                item.planEndTime,
                item.isSimpleTime == 0
            )
            //计划时间时间段的颜色
            itemView.findViewById<TextView>(R.id.tvTime).setTextColor(
                getRelativeTimeTextColor(
                    context,
                    item.planStartTime,
                    item.planEndTime,
                    item.isSimpleTime == 0
                )
            )

            // The attribute row appears only when the map exists and has at least one entry. The
            // more-attributes tag is set only here.
            if (item.item?.itemAttribute != null && item.item?.itemAttribute?.isEmpty() != true) {
                itemView.findViewById<RelativeLayout>(R.id.showMoreAttrs).tag = item
                itemView.findViewById<LinearLayout>(R.id.llAttributeContainer).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvAttris).text = formatAttributes(item.item?.itemAttribute)
            } else {
                itemView.findViewById<LinearLayout>(R.id.llAttributeContainer).visibility = View.GONE
            }
            // 加工单号
            itemView.findViewById<TextView>(R.id.tvBillNumber).text = item.porderNumber

            // A non-blank client name is shown only when the authorities contain 347 or 349.
            // Otherwise the view is hidden, just as it is when the name is blank.
            if (item.clientName.isNullOrBlank()) {
                itemView.findViewById<TextView>(R.id.tvClientName).visibility = View.GONE
            } else {
                if (SystemConfigHelper.authorities.contains(347) || SystemConfigHelper.authorities.contains(349)) {
                    itemView.findViewById<TextView>(R.id.tvClientName).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvClientName).text = item.clientName
                } else {
                    itemView.findViewById<TextView>(R.id.tvClientName).visibility = View.GONE
                }
            }

            // 已生产/应生产
            itemView.findViewById<TextView>(R.id.tvTotalNumber).text =
                formatDecimal(item.producedNum,SystemConfigHelper.lengthOfQuantity) + "/" + formatDecimal(item.ideallyProductNum,SystemConfigHelper.lengthOfQuantity)

            // 不良品数量
            if (item.badProducedNum != null && (item.badProducedNum?.toDouble() ?: 0.0) > 0) {
                // The count and its marker are shown only for a bad quantity above zero; null or
                // zero hides both.
                itemView.findViewById<TextView>(R.id.tvUnQualifiedNumber).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvUnQualifiedNumber).text =
                    formatDecimal(item.badProducedNum)
                itemView.findViewById<TextView>(R.id.ivUnqualified).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvUnQualifiedNumber).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.ivUnqualified).visibility = View.GONE
            }

            // 报工数，需要大于0 才显示。
            if (item.productiveNum!!.toDouble() > 0) {
                // Only values above zero are shown, formatted to the configured quantity length.
                itemView.findViewById<TextView>(R.id.tvAssignNumber).text = formatDecimal(item.productiveNum,SystemConfigHelper.lengthOfQuantity)
                itemView.findViewById<TextView>(R.id.tvAssignNumber).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvAssignNumber).text = "0"
                itemView.findViewById<TextView>(R.id.tvAssignNumber).visibility = View.GONE
            }

            // 备注
            if (item.productComments.isNullOrBlank()) {
                // A null or blank comment hides the view; any other value is shown after the "备注："
                // label.
                itemView.findViewById<TextView>(R.id.tvComment).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvComment).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvComment).text = "备注：" + item.productComments
            }
        }
    }
}
