/*
 * Shows a procedure's flow as stacked cards, one per preceding task and then one for the current
 * task, plus an optional flow-direction row. setProcessFlowView rebuilds the card container from
 * scratch on every call. showStream fills or hides the direction row according to the item's
 * dataType, and staffTextView fills the assignee line.
 */
package com.jaltero.procedure.module.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jaltero.ncui.utils.DelayClick
import com.jaltero.procedure.R
import com.jaltero.procedure.module.ProcedureProcessFlowDetailActivity
import com.jaltero.procedure.formatRelativeTime
import com.jaltero.procedure.module.entities.ProcedureDetailNewBean
import com.jaltero.procedure.module.entities.ProcedureDirectionItem

import java.util.Date

class ProcessFlowInfoLayout : FrameLayout {

    constructor(context: Context?) : super(context) {
        View.inflate(context, R.layout.layout_process_flow, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_process_flow, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_process_flow, this)
    }

    fun setProcessFlowView(data: ProcedureDetailNewBean){
        // Clears the old cards so that repeated calls do not stack duplicates.
        findViewById<LinearLayout>(R.id.llContainer).removeAllViews()
        // A null or empty list only skips the preceding cards; the current-task card below is
        // always added.
        if(!data.preProcedureTaskInfos.isNullOrEmpty()) {
            data.preProcedureTaskInfos?.forEach { info ->
                val view = PreProcessDetailView(context)
                view.initView(data, info)
                val layoutParmas = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                findViewById<LinearLayout>(R.id.llContainer).addView(view, layoutParmas)
                // A tap opens the detail screen for that task's flow; a null processFlowId throws
                // when the card is tapped.
                DelayClick(view).onClick {
                    run {
                        ProcedureProcessFlowDetailActivity.launch(context, info.processFlowId!!)
                        return@onClick
                    }
                }
            }
        }
        // Added last so that it sits below every preceding card, and it is built with no per-task
        // info.
        val view = CurrentProcessDetailView(context)
        view.initView(data,null)
        val layoutParmas = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        findViewById<LinearLayout>(R.id.llContainer).addView(view,layoutParmas)
    }

    @SuppressLint("SetTextI18n")
    fun showStream(data: ProcedureDirectionItem?, useHour: Boolean) {
        data?.run {
            val rlStream = findViewById<RelativeLayout>(R.id.rlStream)
            rlStream.visibility = VISIBLE
            // Only types 0, 1 and 2 are handled; any other value shows the row but leaves its
            // previous text unchanged.
            when (dataType) {
                0 -> {
                    findViewById<TextView>(R.id.tvStreamName).text = "流向·"+procedureSectionName
                    findViewById<TextView>(R.id.tvTime).run {
                        visibility = VISIBLE
                        text = formatRelativeTime(planStartTime, planEndTime, useHour)
                    }
                    val now = System.currentTimeMillis()
                    val currentDate = Date(now)
                    // Times are in seconds, as the multiplication by 1000 below shows. Equal start
                    // and end values stretch the end by 86399 s, for example from 1000 to 87399. A
                    // null planEndTime throws here.
                    val endTime = if (planStartTime == planEndTime) {
                        planEndTime!! + 86400 - 1
                    } else {
                        planEndTime!!
                    }
                    // Once the current time is past the end instant the time turns red; until then
                    // it uses the secondary colour.
                    if (currentDate.after(Date(endTime * 1000))) {
                        findViewById<TextView>(R.id.tvTime).setTextColor(ContextCompat.getColor(context!!, R.color.text_red))
                    } else {
                        findViewById<TextView>(R.id.tvTime).setTextColor(ContextCompat.getColor(context!!, R.color.secondary_text))
                    }
                    staffTextView(this)
                }
                1 -> {
                    findViewById<TextView>(R.id.tvStreamName).text = "流向·"+qualifyControlName
                    findViewById<TextView>(R.id.tvTime).visibility = GONE
                    staffTextView(this)
                }
                // Warehouse directions show neither a time nor staff.
                2 -> {
                    findViewById<TextView>(R.id.tvStreamName).text = "流向·"+warehouseName
                    findViewById<TextView>(R.id.tvTime).visibility = GONE
                    findViewById<TextView>(R.id.tvStaffName).visibility = GONE
                }
            }
        }?: run {
            // With no direction data the whole row is hidden.
            val rlStream = findViewById<RelativeLayout>(R.id.rlStream)
            rlStream.visibility = GONE
        }
    }

    private fun staffTextView(data: ProcedureDirectionItem){
        if (!data.assigneeInfos.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvStaffName).run {
                visibility = VISIBLE
                val string = StringBuilder()
                // Names are joined with no separator, so "A" and "B" show as "AB".
                data.assigneeInfos?.forEach { s -> string.append(s.name) }
                text = string.toString()
            }
        } else {
            findViewById<TextView>(R.id.tvStaffName).visibility = GONE
        }
    }

}
