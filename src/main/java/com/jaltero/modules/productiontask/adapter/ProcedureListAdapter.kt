/*
 * Shows the procedure tasks of one product. setData replaces the tasks together with the
 * useDateHour flag and due date that every row uses, and setUnit changes the unit suffix; both
 * redraw all rows. Each bind chooses between the procedure's own plan window and the order's due
 * date, and colors the text to match.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.formatDateColor
import com.jaltero.formatDecimal
import com.jaltero.formatRelativeDate
import com.jaltero.formatRelativeTime
import com.jaltero.getRelativeTimeTextColor
import com.jaltero.modules.productiontask.entities.ProductTask
import com.jaltero.newcorepro.R

/**
 * The procedures of one product of a production order: name, made/planned quantity in the unit,
 * and where the plan stands (a procedure without a plan end is held to the order's due date).
 * A tap hands the procedure's name to the listener.
 */
class ProcedureListAdapter(val context: Context) : RecyclerView.Adapter<ProcedureListAdapter.ItemViewHolder>() {
    private var dataList: List<ProductTask> = emptyList()
    /**
     * A value of 1 turns hour display on. It is passed as a Boolean to the plan-time helpers and
     * as the raw Int to the due-date helpers.
     */
    private var useDateHour = 0
    /**
     * Blank means there is no due date, so procedures without a plan show nothing.
     */
    private var dueDate = ""
    private var unit = ""
    private var listener: ((String?) -> Unit)? = null

    fun setData(data: List<ProductTask>, useDateHour: Int, dueDate: String) {
        dataList = data
        this.useDateHour = useDateHour
        this.dueDate = dueDate
        notifyDataSetChanged()
    }

    fun setUnit(unit: String) {
        this.unit = unit
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (String?) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(parent)

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.update(dataList[position])

    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.production_task_procedure_list_item, parent, false)) {
        fun update(task: ProductTask) {
            itemView.findViewById<TextView>(R.id.tvProcedureName).text = task.procedureName
            // Produced over planned, then the unit, e.g. produced 3, planned 10, unit "件" gives
            // formatDecimal(3) + "/" + formatDecimal(10) + "件".
            itemView.findViewById<TextView>(R.id.tvQuantity).text =
                    "${formatDecimal(task.producedNum)}/${formatDecimal(task.ideallyNum)}$unit"
            val plan = itemView.findViewById<TextView>(R.id.tvPlanTime)
            // A planEndTime above 0 counts as a plan; 0 or less falls back to the due date.
            if (task.planEndTime > 0) {
                plan.text = formatRelativeTime(task.planStartTime, task.planEndTime, useDateHour == 1)
                plan.setTextColor(getRelativeTimeTextColor(context, task.planStartTime, task.planEndTime, useDateHour == 1))
            } else {
                // With a blank due date the text is emptied and the color is left untouched.
                plan.text = if (dueDate.isBlank()) "" else formatRelativeDate(dueDate, useDateHour)
                if (dueDate.isNotBlank()) plan.setTextColor(ContextCompat.getColor(context, formatDateColor(dueDate, useDateHour)))
            }
            // The name may be null; the listener gets it as it is.
            itemView.setOnClickListener { listener?.invoke(task.procedureName) }
        }
    }
}
