/*
 * Shows a mixed list of QC tasks in a RecyclerView. Entries whose type is 0 are drawn as task
 * cards with item details, plan time, quantities, QC method tags and a help-work button. Every
 * other type is drawn as a per-staff report row. setAll replaces the whole list, and
 * getItemViewType reads each entry's type so that onCreateViewHolder and onBindViewHolder pick the
 * matching holder class. Clicks leave through listener: the help button calls onHelpUpdateClick
 * and a tapped report row calls onItemClick. Both holders keep the bound entry in itemValue, so
 * click subscriptions made once in init report the current entry.
 */
package com.jaltero.modules.inspection.adapters

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Item
import com.jaltero.bean.QcMethod
import com.jaltero.formatAttributesNew
import com.jaltero.formatDecimal
import com.jaltero.formatNumberUnit
import com.jaltero.formatRelativeTime
import com.jaltero.formatRelativeTimeDuration
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inspection.entities.QcTaskListItem
import com.jaltero.newcorepro.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * context is used to inflate both row layouts, build tag views and resolve colours and dimensions.
 */
class ProcedureQcTaskAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional; while it is null, clicks do nothing because both subscriptions call it through a
     * safe call.
     */
    var listener: OnAdapterItemActionListener? = null
    /**
     * Positions index straight into this list, so getItemCount, getItemViewType and both update
     * methods all see the same order.
     */
    private val listData = ArrayList<QcTaskListItem>()
    /**
     * Replaces every entry rather than merging, then notifyDataSetChanged rebinds all visible
     * rows; an empty list clears the view.
     */
    fun setAll(list: List<QcTaskListItem>) {
        listData.clear()
        listData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Task card row, created for view type 0.
     */
    inner class ProcedureQcTaskViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_procedure_qc_task, parent, false)) {
        /**
         * The item of the bound entry, kept so that updateQcTypes can append its unit to each tag.
         */
        private var item: Item? = null
        var itemValue: QcTaskListItem? = null
        /**
         * qcTagsAdapter wraps this same list, so it is changed in place and the adapter is told
         * through notifyDataChanged; assigning a new list would leave the adapter on the old one.
         */
        private val qcTags = arrayListOf<String>()
        private val qcTagsAdapter = object : TagAdapter<String>(qcTags) {
            // Builds one red outlined label per tag string, with padding from the margin_4 and
            // margin_2 dimensions cut to whole pixels by toInt.
            override fun getView(parent: FlowLayout?, position: Int, s: String?): View {
                val textView = TextView(context)
                textView.setBackgroundResource(R.drawable.red_rect)
                textView.textSize = 12f
                textView.setTextColor(ContextCompat.getColor(context, R.color.text_red))
                textView.gravity = Gravity.CENTER
                val padding4 = context.resources.getDimension(R.dimen.margin_4).toInt()
                val padding2 = context.resources.getDimension(R.dimen.margin_2).toInt()
                textView.setPadding(padding4, padding2, padding4, padding2)
                textView.text = s
                return textView
            }

        }

        /**
         * Runs once per holder, so the tag adapter and click subscription survive rebinding.
         * throttleFirst lets the first click through and drops the rest within one second. The
         * handler reads itemValue at click time, so it reports whichever entry the holder is bound
         * to then.
         */
        init {
            itemView.findViewById<TagFlowLayout>(R.id.tags_layout).adapter = qcTagsAdapter
            RxView.clicks(itemView.findViewById<Button>(R.id.help_work_btn))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe { listener?.onHelpUpdateClick(itemValue!!) }
        }

        /**
         * Fills the card from listData[position]. item, planEndTime, useDataHour, updateQuantity
         * and totalQuantity are all unwrapped with !!, so the entry must carry them.
         */
        fun update(position: Int) {
            itemValue = listData[position]
            item = itemValue!!.item!!
            itemView.findViewById<TextView>(R.id.code_text).text = item!!.code
            itemView.findViewById<TextView>(R.id.name_text).text = item!!.name
            itemView.findViewById<TextView>(R.id.attributes_text).text =  formatAttributesNew(context, item!!.attributes)

            itemView.findViewById<TextView>(R.id.task_time_text).text = formatRelativeTime(itemValue!!.planStartTime, itemValue!!.planEndTime, itemValue!!.useDataHour!!)
            // Same start and end: the task is due at the last second of that day
            val beforeTime = if (itemValue!!.planStartTime == itemValue!!.planEndTime) {
                // Times are in seconds: adding 24*3600 - 1 = 86399 turns a start and end of 1000
                // into a deadline of 87399.
                itemValue!!.planEndTime!! + 24*3600 - 1
            } else {
                itemValue!!.planEndTime!!
            }
            // Compares the current time with beforeTime in milliseconds; after the deadline the
            // time text turns red. Both branches set a colour because a recycled holder keeps the
            // previous row's colour.
            if (Date(System.currentTimeMillis()).after(Date(beforeTime * 1000))) {
                itemView.findViewById<TextView>(R.id.task_time_text).setTextColor(ContextCompat.getColor(context, R.color.text_red))
            } else {
                itemView.findViewById<TextView>(R.id.task_time_text).setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
            }

            // Hides the comment and its icon together when the comment is null, empty or
            // whitespace only, and shows both again otherwise, since an earlier row may have
            // hidden them.
            if (itemValue!!.billComments.isNullOrBlank()) {
                itemView.findViewById<TextView>(R.id.comment_text).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ic_remark).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.comment_text).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ic_remark).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.comment_text).text = itemValue!!.billComments
            }
            itemView.findViewById<TextView>(R.id.bill_number_text).text = itemValue!!.billNumber

            if (itemValue!!.clientName.isNullOrBlank()) {
                itemView.findViewById<TextView>(R.id.customer_text).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ic_customer).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.customer_text).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ic_customer).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.customer_text).text = itemValue!!.clientName
            }

            // The defect count appears only when it is above zero; null or zero hides it. The
            // number uses the configured quantity precision.
            if (itemValue!!.unqualifiedQuantity != null && itemValue!!.unqualifiedQuantity!!.toDouble() > 0) {
                itemView.findViewById<TextView>(R.id.unqualified_text).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.unqualified_text).text = "次品 ${itemValue!!.unqualifiedQuantity.formatDecimal(SystemConfigHelper.lengthOfQuantity)}"
            } else {
                itemView.findViewById<TextView>(R.id.unqualified_text).visibility = View.GONE
            }

            // Reported and total quantities are joined with a slash, for example 5/10, and then
            // passed to formatNumberUnit with the item's unit.
            itemView.findViewById<TextView>(R.id.total_number_text).text = (itemValue!!.updateQuantity.formatDecimal(SystemConfigHelper.lengthOfQuantity) + "/" + itemValue!!.totalQuantity.formatDecimal(SystemConfigHelper.lengthOfQuantity)).formatNumberUnit(item!!.unit, true)
            // When the reported quantity equals the total, the card, divider and background switch
            // to their grey variants; otherwise they go back to white.
            if (itemValue!!.updateQuantity!! == itemValue!!.totalQuantity!!) {
                itemView.findViewById<ConstraintLayout>(R.id.container).setBackgroundResource(R.drawable.grey_card)
                itemView.findViewById<View>(R.id.line).setBackgroundResource(R.drawable.gradient_line2)
                itemView.findViewById<View>(R.id.bg_view).setBackgroundResource(R.color.disable_color)
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.container).setBackgroundResource(R.drawable.white_card)
                itemView.findViewById<View>(R.id.line).setBackgroundResource(R.drawable.gradient_line1)
                itemView.findViewById<View>(R.id.bg_view).setBackgroundResource(android.R.color.white)
            }

            // Whether the help-work button shows follows the global useHelpWorker setting, read
            // again on every bind.
            if (SystemConfigHelper.useHelpWorker) {
                itemView.findViewById<Button>(R.id.help_work_btn).visibility = View.VISIBLE
            } else {
                itemView.findViewById<Button>(R.id.help_work_btn).visibility = View.GONE
            }

            // Without a plan or a method list the tags are emptied, so a recycled card never shows
            // the previous row's tags.
            if (itemValue!!.qcPlan != null && itemValue!!.qcPlan?.qcMethods != null) {
                updateQcTypes(itemValue!!.qcPlan!!.qcMethods!!)
            } else {
                qcTags.clear()
                qcTagsAdapter.notifyDataChanged()
            }

        }

        /**
         * Rebuilds the tags from scratch. headInspect, lastInspect and sampling each add one tag,
         * and any other method string adds nothing. Quantity tags use item's unit, so update must
         * set item first.
         */
        private fun updateQcTypes(methods: List<QcMethod>) {
            qcTags.clear()
            methods.forEach {
                when (it.method) {
                    "headInspect" -> {
                        qcTags.add("首检数量：${it.data.formatDecimal()} ${item!!.unit}")
                    }
                    "lastInspect" -> {
                        qcTags.add("末检数量：${it.data.formatDecimal()} ${item!!.unit}")
                    }
                    "sampling" -> {
                        // Type 0 is a sampling ratio, anything else a sampling quantity
                        if (it.type == null || it.type != 0) {
                            qcTags.add("抽检数量：${it.data.formatDecimal()} ${item!!.unit}")
                        } else {
                            qcTags.add("抽检比例：${it.data.formatDecimal()}%")
                        }
                    }
                }
            }
            // Makes TagFlowLayout rebuild its children from qcTags.
            qcTagsAdapter.notifyDataChanged()
        }
    }

    /**
     * Per-staff report row, created for every view type other than 0.
     */
    inner class ProcedureQcTaskManViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_procedure_qc_task_man, parent, false)) {
        var itemValue: QcTaskListItem? = null

        /**
         * The whole row is clickable. As with the help button, clicks are throttled to one per
         * second and report the entry bound at click time.
         */
        init {
            RxView.clicks(itemView).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe { listener?.onItemClick(itemValue!!) }
        }

        /**
         * qcProcessing, its staff, hasWarning, updateQuantity and the entry's item are all
         * unwrapped with !!, so each must be present.
         */
        fun update(position: Int) {
            itemValue = listData[position]
            itemView.findViewById<TextView>(R.id.man_name_text).text = itemValue!!.qcProcessing!!.staff!!.name
            // The processing record's creation timestamp is shown as a relative duration.
            itemView.findViewById<TextView>(R.id.create_time_text).text = itemValue!!.qcProcessing!!.create_time_timestamp.formatRelativeTimeDuration()

            if (itemValue!!.qcProcessing!!.hasWarning!!) {
                itemView.findViewById<ImageView>(R.id.remark_flag).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.remark_flag).visibility = View.GONE
            }

            // need_repair equal to 1 marks the quantity as rework; any other value, null included,
            // shows the plain report label.
            if (itemValue!!.qcProcessing!!.need_repair == 1) {
                itemView.findViewById<TextView>(R.id.qc_number_text).text = "返修报工${itemValue!!.totalQuantity.formatDecimal(SystemConfigHelper.lengthOfQuantity)}"
            } else {
                itemView.findViewById<TextView>(R.id.qc_number_text).text = "报工${itemValue!!.totalQuantity.formatDecimal(SystemConfigHelper.lengthOfQuantity)}"
            }

            // The device name and its icon appear only when a machine is attached.
            if (itemValue!!.qcProcessing!!.machine != null) {
                itemView.findViewById<TextView>(R.id.device_name_text).text = itemValue!!.qcProcessing!!.machine!!.name
                itemView.findViewById<TextView>(R.id.device_name_text).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ic_device).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.device_name_text).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ic_device).visibility = View.GONE
            }

            if (itemValue!!.unqualifiedQuantity != null && itemValue!!.unqualifiedQuantity!!.toDouble() > 0) {
                itemView.findViewById<TextView>(R.id.qc_unqualified_text).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.qc_unqualified_text).text = "次品 ${itemValue!!.unqualifiedQuantity.formatDecimal(SystemConfigHelper.lengthOfQuantity)}"
            } else {
                itemView.findViewById<TextView>(R.id.qc_unqualified_text).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.qc_total_number_text).text = (itemValue!!.updateQuantity.formatDecimal(SystemConfigHelper.lengthOfQuantity) + "/" + itemValue!!.totalQuantity.formatDecimal(SystemConfigHelper.lengthOfQuantity)).formatNumberUnit(itemValue!!.item!!.unit)

            // The pending-inspection badge shows only when its count is positive. It uses
            // formatDecimal's default precision, not lengthOfQuantity.
            if (itemValue!!.needQCQuantity != null && itemValue!!.needQCQuantity!!.toDouble() > 0) {
                itemView.findViewById<TextView>(R.id.red_number_text).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.red_number_text).text = itemValue!!.needQCQuantity.formatDecimal()
            } else {
                itemView.findViewById<TextView>(R.id.red_number_text).visibility = View.GONE
            }

            // Rows whose reported quantity equals the total get the light background; all others
            // are white.
            if (itemValue!!.updateQuantity!! == itemValue!!.totalQuantity) {
                itemView.setBackgroundResource(R.color.light_background)
            } else {
                itemView.setBackgroundResource(android.R.color.white)
            }

            // The method label is hidden for null or "all". Only headInspect, lastInspect and
            // sampling set its text.
            if (itemValue!!.qcMethod != null && itemValue!!.qcMethod != "all") {
                itemView.findViewById<TextView>(R.id.qc_type_text).visibility = View.VISIBLE
                when (itemValue!!.qcMethod) {
                    "headInspect" -> {
                        itemView.findViewById<TextView>(R.id.qc_type_text).text = "首检"
                    }
                    "lastInspect" -> {
                        itemView.findViewById<TextView>(R.id.qc_type_text).text = "末检"
                    }
                    "sampling" -> {
                        itemView.findViewById<TextView>(R.id.qc_type_text).text = "抽检"
                    }
                }
            } else {
                itemView.findViewById<TextView>(R.id.qc_type_text).visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * The entry's own type field picks the layout: 0 gives a task card and any other value a
     * report row, matching onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return listData[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because RecyclerView binds a holder only to positions of the view type it
        // was created for.
        if (getItemViewType(position) == 0) {
            (holder as ProcedureQcTaskViewHolder).update(position)
        } else {
            (holder as ProcedureQcTaskManViewHolder).update(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            ProcedureQcTaskViewHolder(parent)
        } else {
            ProcedureQcTaskManViewHolder(parent)
        }
    }

    /**
     * onItemClick comes from report rows, and onHelpUpdateClick from the task card's help button.
     */
    interface OnAdapterItemActionListener {
        fun onItemClick(value: QcTaskListItem)
        fun onHelpUpdateClick(value: QcTaskListItem)
    }
}
