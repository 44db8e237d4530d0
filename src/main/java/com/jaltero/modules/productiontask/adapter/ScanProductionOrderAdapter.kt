/*
 * Shows a list of production tasks in a RecyclerView. Each row has the procedure name, a deadline
 * text, produced-quantity progress and, when the task has QC, QC progress. setData replaces the
 * list and rebinds every row, and onBindViewHolder hands the position to ItemViewHolder.update,
 * which fills the views and stores per-row values in view tags. Click listeners are created once
 * per holder; they read the bound task or those tags and forward to the OperateListener, so
 * setOperateListener must be called before any row can be clicked. Whether the detail and QC links
 * are shown and enabled depends on the current user's staff id being in the task's assignee lists.
 */
package com.jaltero.modules.productiontask.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.productiontask.entities.TaskInfo
import com.jaltero.ncbase.auth.User
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil

import java.math.BigDecimal

class ScanProductionOrderAdapter(val context: Context) :
        RecyclerView.Adapter<ScanProductionOrderAdapter.ItemViewHolder>() {
    /**
     * lateinit: a click on any row before setOperateListener has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var operateListener: OperateListener

    /**
     * The adapter's own list. setData copies the elements into it, so later adds or removes on the
     * caller's list do not show until setData is called again.
     */
    private val mDataList = mutableListOf<TaskInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.update(position)
    }

    /**
     * Replaces the whole contents and then calls notifyDataSetChanged, so every visible row is
     * rebound. An empty list leaves no rows.
     */
    fun setData(data: List<TaskInfo>) {
        mDataList.clear()
        mDataList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Inner class so it can reach context, mDataList and operateListener. The row is inflated with
     * attachToRoot false because RecyclerView attaches the view itself.
     */
    inner class ItemViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.production_task_scan_production_item,
                            parent, false)) {
        /**
         * Reassigned on every update(), so the click listeners created in init always act on the
         * task most recently bound to this recycled holder.
         */
        private lateinit var taskInfo: TaskInfo
        /**
         * Filled once in init from the logged-in user, or 0 when there is none. A holder keeps
         * this id for its whole life.
         */
        private var mAuthId = 0L
        /**
         * Read from the freshly inflated layout before update() can overwrite it. The assignee
         * branch restores it after a recycled holder has shown the outsource label.
         */
        private val defaultDetailTip: CharSequence =
                itemView.findViewById<TextView>(R.id.tvDetailTip).text

        init {
            itemView.findViewById<RelativeLayout>(R.id.rlShouldNumberLayout)
                    .setOnClickListener {
                        // Only tasks with outsourceOrderId 0 are forwarded. For an outsourced task
                        // the layout is enabled but this listener does nothing.
                        if (taskInfo.outsourceOrderId == 0L) {
                            operateListener
                                    .onProcedureDetailBtnClick(taskInfo)
                        }
                    }
            itemView.findViewById<RelativeLayout>(R.id.qcShouldLayout)
                    .setOnClickListener {
                        // update() stores procedureId, a Long, in this tag, so the cast matches
                        // what was stored.
                        operateListener.onQcDetailBtnClick(it.tag as Long)
                    }
            itemView.findViewById<FrameLayout>(R.id.btMoreOperate)
                    .setOnClickListener {
                        // the tag holds the task bound in update()
                        val task = it.tag as TaskInfo
                        operateListener.onMoreOperatebtnClick(task.procedureId,
                                task.processingId,
                                task.qcMethod,
                                task.hasQc,
                                it,
                                task.outsourceOrderId,
                                task.snWorkReport)
                    }
            // Read at holder creation, not on each bind, so every row this holder later shows is
            // compared against the same staff id.
            val currentUser = User.current(context)
            mAuthId = currentUser?.staffId ?: 0L
        }

        @SuppressLint("SetTextI18n")
        fun update(position: Int) {
            taskInfo = mDataList[position]
            val assigneeStaffIds = taskInfo.assigneeStaffIds

            // 设置数据
            itemView.findViewById<RelativeLayout>(R.id.rlShouldNumberLayout).tag = position
            itemView.findViewById<RelativeLayout>(R.id.qcShouldLayout).tag = taskInfo
                    .procedureId
            itemView.findViewById<FrameLayout>(R.id.btMoreOperate).tag = taskInfo
            itemView.findViewById<TextView>(R.id.tvProcedureName).text = taskInfo.procedureName
            // Example: dayDifferenceWithToday -3 gives "overdue 3 days" (the value is negated), 2
            // gives "2 days left", and 0 gives "ends today".
            itemView.findViewById<TextView>(R.id.tvTime).text = when {
                taskInfo.dayDifferenceWithToday < 0 -> ("逾期" + -taskInfo.dayDifferenceWithToday +
                        "天")
                taskInfo.dayDifferenceWithToday > 0 -> ("还剩" + taskInfo.dayDifferenceWithToday +
                        "天")
                else -> "今天结束"
            }

            // The guard avoids dividing by zero. The ratio is rounded half-up to lengthOfQuantity
            // decimals, then scaled by 100 and truncated by toInt. Example: produced 1, ideal 3,
            // length 2 gives 0.33, then 33. With length 0 the ratio rounds to 0, so the bar shows
            // 0.
            if (taskInfo.ideallyNum > BigDecimal.ZERO) {
                itemView.findViewById<ProgressBar>(R.id.producedProgress).progress = taskInfo
                        .producedNum.divide(taskInfo.ideallyNum,
                                SystemConfigHelper.lengthOfQuantity,
                                BigDecimal.ROUND_HALF_UP).multiply(BigDecimal(100)).toInt()
            } else {
                itemView.findViewById<ProgressBar>(R.id.producedProgress).progress = 0
            }

            // Shows "produced/ideal", with both values formatted to the configured quantity
            // decimals.
            itemView.findViewById<TextView>(R.id.tvProgress).text = (DataFormatUtil.formatDecimal(taskInfo.producedNum,
                            SystemConfigHelper.lengthOfQuantity)
                    + "/"
                    + DataFormatUtil.formatDecimal(taskInfo.ideallyNum, SystemConfigHelper.lengthOfQuantity))
            // A task counts as complete when produced equals ideal, except when both are zero.
            // Kotlin == on BigDecimal calls equals. In the complete case, the remaining-quantity
            // text is hidden and the bar turns green.
            if (taskInfo.producedNum == taskInfo.ideallyNum && !(taskInfo.producedNum.compareTo(BigDecimal
                            .ZERO) == 0 && taskInfo.ideallyNum.compareTo(
                            BigDecimal.ZERO) == 0)) {
                itemView.findViewById<TextView>(R.id.tvCompleteTag).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.should_number_text).visibility =
                        View.GONE
                itemView.findViewById<ProgressBar>(R.id.producedProgress).progressDrawable = context
                        .resources.getDrawable(R.drawable.progress_green)
            } else {
                // productiveNum is shown beside the bar only when it is non-zero.
                if (taskInfo.productiveNum.compareTo(BigDecimal.ZERO) == 0) {
                    itemView.findViewById<View>(R.id.should_number_text).visibility =
                            View.GONE
                } else {
                    itemView.findViewById<View>(R.id.should_number_text).visibility = View
                            .VISIBLE
                }
                itemView.findViewById<TextView>(R.id.tvCompleteTag).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.should_number_text).text =
                        DataFormatUtil.formatDecimal(taskInfo.productiveNum, SystemConfigHelper.lengthOfQuantity)
                itemView.findViewById<ProgressBar>(R.id.producedProgress).progressDrawable = context
                        .resources.getDrawable(R.drawable.progressbar_gradually_changing_color)
            }

            // Outsourcing takes precedence: an outsourced task shows the outsource label even if
            // the user is also an assignee. Each branch sets the label, icon visibility and
            // enabled state explicitly, so a recycled holder keeps nothing from its previous task.
            if (taskInfo.outsourceOrderId != 0L) {
                itemView.findViewById<TextView>(R.id.tvDetailTip).text = "委外详情"
                itemView.findViewById<TextView>(R.id.tvDetailTip).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivDetail).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.rlShouldNumberLayout).isEnabled = true
            } else if (assigneeStaffIds.contains(mAuthId)) {
                itemView.findViewById<TextView>(R.id.tvDetailTip).text = defaultDetailTip
                itemView.findViewById<TextView>(R.id.tvDetailTip).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivDetail).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.rlShouldNumberLayout).isEnabled = true
            } else {
                itemView.findViewById<TextView>(R.id.tvDetailTip).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivDetail).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.rlShouldNumberLayout).isEnabled = false
            }
            // The QC link is enabled only for QC assignees. This check is independent of hasQc,
            // but when hasQc is false the whole QC layout is hidden below anyway.
            if (taskInfo.qcAssigneeStaffIds.contains(mAuthId)) {
                itemView.findViewById<TextView>(R.id.tvQcTip).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivQc).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.qcShouldLayout).isEnabled = true
            } else {
                itemView.findViewById<TextView>(R.id.tvQcTip).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivQc).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.qcShouldLayout).isEnabled = false
            }

            // Mirrors the produced-quantity logic with executedQcNum over ideallyQcNum, and uses
            // executingQcNum as the remaining-quantity text.
            if (taskInfo.hasQc) {
                itemView.findViewById<RelativeLayout>(R.id.qcShouldLayout).visibility = View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.qcProgressBar).visibility = View.VISIBLE
                // This guard only tests for non-zero, unlike the greater-than-zero test used for
                // produced quantity. A negative ideallyQcNum would still be divided.
                if (taskInfo.ideallyQcNum.compareTo(BigDecimal.ZERO) != 0) {
                    itemView.findViewById<ProgressBar>(R.id.qcProgressBar).progress =
                            taskInfo.executedQcNum.divide(taskInfo.ideallyQcNum,
                                    SystemConfigHelper.lengthOfQuantity,
                                    BigDecimal.ROUND_HALF_UP).multiply(BigDecimal(100)).toInt()
                } else {
                    itemView.findViewById<ProgressBar>(R.id.qcProgressBar).progress = 0
                }

                itemView.findViewById<TextView>(R.id.tvQcProgress).text = (DataFormatUtil.formatDecimal(
                                taskInfo.executedQcNum, SystemConfigHelper.lengthOfQuantity)
                        + "/"
                        + DataFormatUtil.formatDecimal(taskInfo.ideallyQcNum, SystemConfigHelper.lengthOfQuantity))
                // Same completion rule as for production: equal counts, but not both zero.
                if (taskInfo.executedQcNum == taskInfo.ideallyQcNum && !(taskInfo
                                .executedQcNum.compareTo(BigDecimal.ZERO) == 0 && taskInfo.ideallyQcNum.compareTo(
                                BigDecimal.ZERO) == 0)) {
                    itemView.findViewById<TextView>(R.id.tvQcCompleteTag).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.qcShouldNumberText).visibility = View.GONE
                    itemView.findViewById<ProgressBar>(R.id.qcProgressBar).progressDrawable = context
                            .resources.getDrawable(R.drawable.progress_green)
                } else {
                    // The executing QC count is shown only when it is non-zero.
                    if (taskInfo.executingQcNum.compareTo(BigDecimal.ZERO) == 0) {
                        itemView.findViewById<View>(R.id.qcShouldNumberText).visibility = View.GONE
                    } else {
                        itemView.findViewById<View>(R.id.qcShouldNumberText).visibility = View
                                .VISIBLE
                    }
                    itemView.findViewById<TextView>(R.id.tvQcCompleteTag).visibility = View.GONE
                    itemView.findViewById<ProgressBar>(R.id.qcProgressBar).progressDrawable =
                            context.resources.getDrawable(R.drawable.progressbar_gradually_changing_color)
                    itemView.findViewById<TextView>(R.id.qcShouldNumberText).text = DataFormatUtil.formatDecimal(
                            taskInfo.executingQcNum, SystemConfigHelper.lengthOfQuantity)
                }
            } else {
                // With hasQc false, the QC layout and the QC bar are both hidden, so the QC texts
                // set above are not shown.
                itemView.findViewById<RelativeLayout>(R.id.qcShouldLayout).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.qcProgressBar).visibility = View.GONE
            }
        }
    }

    /**
     * Must be called before the list can be clicked, because every click listener dereferences
     * operateListener.
     */
    fun setOperateListener(listener: OperateListener) {
        this.operateListener = listener
    }

    /**
     * Callbacks through which the rows report clicks to the owning screen.
     */
    interface OperateListener {
        /**
         * Receives the task's procedureId as procedureSectionId, and the clicked btMoreOperate
         * view as anchor.
         */
        fun onMoreOperatebtnClick(
                procedureSectionId: Long, processingId: Long,
                qcMethod: String, hasQc: Boolean, anchor: View,
                outsourceOrderId: Long, snWorkReport:
                Int)

        /**
         * Called only for non-outsourced tasks.
         */
        fun onProcedureDetailBtnClick(taskInfo: TaskInfo)

        /**
         * Receives the procedureId read back from the QC layout's tag.
         */
        fun onQcDetailBtnClick(procedure_id: Long)
    }

}
