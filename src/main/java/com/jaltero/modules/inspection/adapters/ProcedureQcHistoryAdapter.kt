/*
 * Binds a list of QcHistory quality-check records into a RecyclerView, choosing one of two row
 * layouts from each record's execution_type: 0 gets the qualified layout and any other value the
 * unqualified one. Callers replace the whole list through setAll, and each holder reads its record
 * from the shared listData when bound and keeps it in history, which its click handlers read
 * later. Both holders fill in staff and time, quantity with unit, a status tag picked from
 * nextStep and status, check items, an image strip and remarks. Deleting goes through a
 * confirmation dialog, then the record's deleteHandler, whose callback drops the record from
 * listData and refreshes every row.
 */
package com.jaltero.modules.inspection.adapters

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.pedant.SweetAlert.SweetAlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.formatDecimal
import com.jaltero.formatNumberUnit
import com.jaltero.bean.QcHistory
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.comm.adapters.ImageItemAdapter
import com.jaltero.ncui.list.divider.VerticalDividerItemDecoration
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.item_qc_qualified_history.view.*
import kotlinx.android.synthetic.main.item_qc_unqualified_history.view.*

import java.util.concurrent.TimeUnit

/**
 * The context inflates rows, resolves colours and builds the delete dialogs, so it has to be one
 * that can show a dialog, such as an Activity.
 */
class ProcedureQcHistoryAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: OnAdapterItemActionListener? = null
    private val listData = mutableListOf<QcHistory>()
    /**
     * Copies the given list into listData, so later changes to the caller's list do not show until
     * setAll is called again. notifyDataSetChanged then rebinds every visible row, and an empty
     * list leaves the adapter with no rows.
     */
    fun setAll(list: List<QcHistory>) {
        listData.clear()
        listData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Read only inside update, so after changing it the visible rows need a rebind, for example
     * through setAll or notifyDataSetChanged, before their SN entries change.
     */
    var isSn=false

    /**
     * Called with the bound record's procedureId plus true from qualified rows or false from
     * unqualified rows. While it is null, SN taps do nothing.
     */
    var onSnRecordListener:((Long,Boolean)->Unit)?=null

    /**
     * execution_type is returned unchanged as the view type, so RecyclerView keeps a separate
     * holder pool for each value, and types 1, 2 and 3 each get their own pool of unqualified
     * holders.
     */
    override fun getItemViewType(position: Int): Int {
        return listData[position].execution_type
    }

    interface OnAdapterItemActionListener {
        fun onItemClick(position: Int, value: QcHistory)
    }

    /**
     * Only view type 0 maps to the qualified holder. For example, type 2 creates an
     * UnqualifiedRecordViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            QualifiedRecordViewHolder(parent)
        } else {
            UnqualifiedRecordViewHolder(parent)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * Looks the view type up again for this position, so the cast matches the holder that
     * onCreateViewHolder made for the same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            (holder as QualifiedRecordViewHolder).update(position)
        } else {
            (holder as UnqualifiedRecordViewHolder).update(position)
        }
    }


    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row view itself.
     */
    inner class QualifiedRecordViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_qc_qualified_history, parent, false)) {

        /**
         * Set by update. The click handlers set up in init read it, so they rely on update having
         * run before any tap.
         */
        var history: QcHistory? = null
        /**
         * Both colours are resolved once per holder and reused on every bind.
         */
        private val yellowColor = ContextCompat.getColor(context, R.color.text3)
        private val greyColor = ContextCompat.getColor(context, R.color.text2)
        var itemPosition: Int? = null
        /**
         * Each holder keeps one image adapter across binds, and update swaps its contents through
         * setAll instead of creating a new adapter.
         */
        private var imageAdapter: ImageItemAdapter? = ImageItemAdapter(context)

        init {
            // A horizontal image strip, with transparent spacing from margin_8 before the first
            // image, between images and after the last one.
            itemView.qualified_images_container.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            itemView.qualified_images_container.addItemDecoration(VerticalDividerItemDecoration.Builder(context).sizeResId(R.dimen.margin_8).color(Color.TRANSPARENT).showFirstDivider().showLastDivider().build())
            itemView.qualified_images_container.adapter = imageAdapter
            // throttleFirst passes the first click and drops any further clicks within the next
            // second, so a quick double tap reports only once.
            RxView.clicks(itemView.more_sn).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                onSnRecordListener?.invoke(history!!.procedureId,true)

            }
            // Taps on delete open a warning dialog first. Nothing is removed unless the user
            // confirms.
            RxView.clicks(itemView.qualified_delete_btn).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("")
                        .setContentText("确认删除本次质检?")
                        .setCancelText("取消")
                        .setConfirmText("删除")
                        .showCancelButton(true)
                        .setConfirmClickListener {
                            // The dialog is dismissed before deleteHandler is called, so it is
                            // already closing whatever deleteHandler does next.
                            it.dismissWithAnimation()
                            // The row is removed only when deleteHandler invokes this callback. If
                            // the callback never runs, listData and the screen stay as they are.
                            history!!.deleteHandler {
                                // Removes the record from listData, and notifyDataSetChanged then
                                // rebinds every row, so each holder's position and history match
                                // the shortened list.
                                listData.remove(history)
                                ToastUtils.showShort("删除成功")
                                notifyDataSetChanged()
                            }
                        }.setCancelClickListener {
                            it.dismissWithAnimation()
                        }.show()
            }
        }

        /**
         * Every view is set on every bind, both showing and hiding, because holders are recycled
         * and would otherwise keep state from an earlier record.
         */
        fun update(position: Int) {
            this.itemPosition = position
            this.history = listData[position]
            // Builds the staff name, two spaces, then create_time as one line.
            itemView.qualified_staff_info_text.text = StringBuilder().apply {
                append(history!!.staff!!.name)
                append("  ")
                append(history!!.create_time)
            }.toString()

            // The quantity is rounded through formatDecimal to SystemConfigHelper.lengthOfQuantity
            // and followed by pUnit, and the unit is passed to formatNumberUnit again on its own
            // together with 32 and 20.
            itemView.qualified_number_text.text = formatNumberUnit("${formatDecimal(history!!.quantity, SystemConfigHelper.lengthOfQuantity)}${history!!.pUnit!!}", "${history!!.pUnit!!}", 32, 20)


            // repair and jobUse share the confirmation labels, and storage uses the stock-in
            // labels. In both cases status 0 gets a yellow tag and a visible delete button, status
            // 1 a yellow tag and no delete, and status 2 a grey tag and no delete, so deletion is
            // offered only while status is 0.
            if ("repair" == history!!.nextStep || "jobUse" == history!!.nextStep) {
                when (history!!.status) {
                    0 -> {
                        itemView.qualified_type_text.text = "未确认"
                        itemView.qualified_type_text.setTextColor(yellowColor)
                        itemView.qualified_type_text.setBackgroundResource(R.drawable.tag_yellow_line)
                        itemView.qualified_delete_btn.visibility = View.VISIBLE
                    }
                    1 -> {
                        itemView.qualified_type_text.text = "部分确认"
                        itemView.qualified_type_text.setTextColor(yellowColor)
                        itemView.qualified_type_text.setBackgroundResource(R.drawable.tag_yellow_line)
                        itemView.qualified_delete_btn.visibility = View.GONE

                    }
                    2 -> {
                        itemView.qualified_type_text.text = "已确认"
                        itemView.qualified_type_text.setTextColor(greyColor)
                        itemView.qualified_type_text.setBackgroundResource(R.drawable.tag_grey_line)
                        itemView.qualified_delete_btn.visibility = View.GONE
                    }
                }

            } else if ("storage" == history!!.nextStep) {
                when (history!!.status) {
                    0 -> {
                        itemView.qualified_type_text.text = "未入库"
                        itemView.qualified_type_text.setTextColor(yellowColor)
                        itemView.qualified_type_text.setBackgroundResource(R.drawable.tag_yellow_line)
                        itemView.qualified_delete_btn.visibility = View.VISIBLE

                    }
                    1 -> {
                        itemView.qualified_type_text.text = "部分入库"
                        itemView.qualified_type_text.setTextColor(yellowColor)
                        itemView.qualified_type_text.setBackgroundResource(R.drawable.tag_yellow_line)
                        itemView.qualified_delete_btn.visibility = View.GONE

                    }
                    2 -> {
                        itemView.qualified_type_text.text = "已入库"
                        itemView.qualified_type_text.setTextColor(greyColor)
                        itemView.qualified_type_text.setBackgroundResource(R.drawable.tag_grey_line)
                        itemView.qualified_delete_btn.visibility = View.GONE

                    }
                }
            }


            // A null list and an empty list both hide the check-items view.
            if (history!!.qcExecutionItems != null && history!!.qcExecutionItems!!.isNotEmpty()) {
                itemView.qc_qualified_items_view.visibility = View.VISIBLE
                // The standard name is passed along with the items whenever any items exist.
                itemView.qc_qualified_items_view.setData(history!!.qcExecutionItems!!, history!!.qcStandardName!!)
            } else {
                itemView.qc_qualified_items_view.visibility = View.GONE
            }

            if (history!!.attachment != null && history!!.attachment!!.isNotEmpty()) {
                itemView.qualified_images_container.visibility = View.VISIBLE
                imageAdapter!!.setAll(history!!.attachment!!)
            } else {
                itemView.qualified_images_container.visibility = View.GONE
            }

            // remark
            if (history!!.comments.isNullOrBlank()) {
                // isNullOrBlank hides the label and the text together for null, empty or
                // whitespace-only comments.
                itemView.qualified_remark_label.visibility = View.GONE
                itemView.qualified_remark_text.visibility = View.GONE
            } else {
                itemView.qualified_remark_label.visibility = View.VISIBLE
                itemView.qualified_remark_text.visibility = View.VISIBLE
                itemView.qualified_remark_text.text = history!!.comments
            }

            // Must come after the remark and image blocks because it reads the visibility they
            // just set. The separator shows when either one is visible and is gone when both are
            // hidden.
            if (itemView.qualified_remark_text.visibility == View.VISIBLE || itemView.qualified_images_container.visibility == View.VISIBLE) {
                itemView.qc_qualified_line3.visibility = View.VISIBLE
            } else {
                itemView.qc_qualified_line3.visibility = View.GONE
            }



            // A disabled view does not deliver clicks, so turning off more_sn also keeps the SN
            // subscription from firing when isSn is false.
            if(isSn){
                itemView.arrow_right.visibility=View.VISIBLE
                itemView.more_sn.isEnabled=true
            }else{
                itemView.arrow_right.visibility=View.GONE
                itemView.more_sn.isEnabled=false
            }
        }

    }

    /**
     * Same structure as the qualified holder but with the unqualified view ids. It also shows a
     * defect-kind label and reports false to onSnRecordListener.
     */
    inner class UnqualifiedRecordViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_qc_unqualified_history, parent, false)) {
        var history: QcHistory? = null
        private val yellowColor = ContextCompat.getColor(context, R.color.text3)
        private val greyColor = ContextCompat.getColor(context, R.color.text2)

        var itemPosition: Int? = null
        private var imageAdapter: ImageItemAdapter? = ImageItemAdapter(context)

        init {
            itemView.unqualified_images_container.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            itemView.unqualified_images_container.addItemDecoration(VerticalDividerItemDecoration.Builder(context).sizeResId(R.dimen.margin_8).color(Color.TRANSPARENT).showFirstDivider().showLastDivider().build())
            itemView.unqualified_images_container.adapter = imageAdapter
            // Reports false so the listener can tell this SN tap came from an unqualified row.
            RxView.clicks(itemView.unqualified_more_sn).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                onSnRecordListener?.invoke(history!!.procedureId,false)
            }

            // Same confirm-then-deleteHandler flow as the qualified holder, and it also removes
            // from the shared listData.
            RxView.clicks(itemView.unqualified_delete_btn).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("")
                        .setContentText("确认删除本次质检?")
                        .setCancelText("取消")
                        .setConfirmText("删除")
                        .showCancelButton(true)
                        .setConfirmClickListener {
                            it.dismissWithAnimation()
                            history!!.deleteHandler {
                                listData.remove(history)
                                ToastUtils.showShort("删除成功")
                                notifyDataSetChanged()
                            }
                        }.setCancelClickListener {
                            it.dismissWithAnimation()
                        }.show()
            }
        }

        /**
         * As with the qualified holder, every view is reset on each bind because of recycling.
         */
        fun update(position: Int) {
            this.itemPosition = position
            this.history = listData[position]
            itemView.unqualified_staff_info_text.text = StringBuilder().apply {
                append(history!!.staff!!.name)
                append("  ")
                append(history!!.create_time)
            }.toString()
            itemView.unqualified_number_text.text =
                    formatNumberUnit("${formatDecimal(history!!.quantity, SystemConfigHelper.lengthOfQuantity)}${history!!.pUnit!!}", "${history!!.pUnit!!}", 32, 20)

            // The prefix is always present. execution_type 1, 2 and 3 each add their own label,
            // and any other value adds an empty string, leaving the prefix on its own.
            val type = "次品·" + when (history!!.execution_type) {
                1 -> "返修"
                2 -> "报废入库"
                3 -> "让步接收"
                else -> ""
            }

            // Passes the middle-dot separator and the sizes 32 and 24 to formatNumberUnit for the
            // defect-kind label.
            itemView.textView9.text = formatNumberUnit(type, "·", 32, 24)

            // Same status table as the qualified row: the tag text comes from nextStep, the colour
            // from status, and delete is visible only at status 0.
            if ("repair" == history!!.nextStep || "jobUse" == history!!.nextStep) {
                when (history!!.status) {
                    0 -> {
                        itemView.type_text.text = "未确认"
                        itemView.type_text.setTextColor(yellowColor)
                        itemView.type_text.setBackgroundResource(R.drawable.tag_yellow_line)
                        itemView.unqualified_delete_btn.visibility = View.VISIBLE
                    }
                    1 -> {
                        itemView.type_text.text = "部分确认"
                        itemView.type_text.setTextColor(yellowColor)
                        itemView.type_text.setBackgroundResource(R.drawable.tag_yellow_line)
                        itemView.unqualified_delete_btn.visibility = View.GONE
                    }
                    2 -> {
                        itemView.type_text.text = "已确认"
                        itemView.type_text.setTextColor(greyColor)
                        itemView.type_text.setBackgroundResource(R.drawable.tag_grey_line)
                        itemView.unqualified_delete_btn.visibility = View.GONE

                    }
                }

            } else if ("storage" == history!!.nextStep) {
                when (history!!.status) {
                    0 -> {
                        itemView.type_text.text = "未入库"
                        itemView.type_text.setTextColor(yellowColor)
                        itemView.type_text.setBackgroundResource(R.drawable.tag_yellow_line)
                        itemView.unqualified_delete_btn.visibility = View.VISIBLE

                    }
                    1 -> {
                        itemView.type_text.text = "部分入库"
                        itemView.type_text.setTextColor(yellowColor)
                        itemView.type_text.setBackgroundResource(R.drawable.tag_yellow_line)
                        itemView.unqualified_delete_btn.visibility = View.GONE

                    }
                    2 -> {
                        itemView.type_text.text = "已入库"
                        itemView.type_text.setTextColor(greyColor)
                        itemView.type_text.setBackgroundResource(R.drawable.tag_grey_line)
                        itemView.unqualified_delete_btn.visibility = View.GONE

                    }
                }
            }

            // A null list and an empty list both hide the check items.
            if (history!!.qcExecutionItems != null && history!!.qcExecutionItems!!.isNotEmpty()) {
                itemView.qc_unqualified_items_view.visibility = View.VISIBLE
                itemView.qc_unqualified_items_view.setData(history!!.qcExecutionItems!!, history!!.qcStandardName!!)
            } else {
                itemView.qc_unqualified_items_view.visibility = View.GONE
            }
            // Image container visibility also drives the separator check further down.
            if (history!!.attachment != null && history!!.attachment!!.isNotEmpty()) {
                itemView.unqualified_images_container.visibility = View.VISIBLE
                imageAdapter!!.setAll(history!!.attachment!!)
            } else {
                itemView.unqualified_images_container.visibility = View.GONE
            }

            // remark
            if (history!!.comments.isNullOrBlank()) {
                // Blank, empty or null comments hide both the remark label and the remark text.
                itemView.unqualified_remark_label.visibility = View.GONE
                itemView.unqualified_remark_text.visibility = View.GONE
            } else {
                itemView.unqualified_remark_label.visibility = View.VISIBLE
                itemView.unqualified_remark_text.visibility = View.VISIBLE
                itemView.unqualified_remark_text.text = history!!.comments
            }

            // Reads the remark and image visibility set above, so this check has to stay after
            // those blocks.
            if (itemView.unqualified_remark_text.visibility == View.VISIBLE || itemView.unqualified_images_container.visibility == View.VISIBLE) {
                itemView.qc_unqualified_line3.visibility = View.VISIBLE
            } else {
                itemView.qc_unqualified_line3.visibility = View.GONE
            }

            // This row type toggles ic_unqualified_sn_record instead of an arrow, but the enable
            // rule is the same as in the qualified row.
            if(isSn){
                itemView.ic_unqualified_sn_record.visibility=View.VISIBLE
                itemView.unqualified_more_sn.isEnabled=true
            }else{
                itemView.ic_unqualified_sn_record.visibility=View.GONE
                itemView.unqualified_more_sn.isEnabled=false

            }
        }

    }

}
