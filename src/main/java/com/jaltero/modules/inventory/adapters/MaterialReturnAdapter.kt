/*
 * Lays tasks and their material lines out in one RecyclerView through rows, a list of (task, line)
 * pairs rebuilt by addAll, where line -1 is a task's own row. Task rows send the tip and stock-in
 * taps to onAdapterActionListener, and line rows bind the quantity, warehouse and batch a line
 * holds, with the stock label hidden. updateWarehouse and updateBatch rebind the row of one line
 * after its warehouse or batch changes.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.formatDecimal
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.TaskChildBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import java.util.concurrent.TimeUnit

/**
 * Material-return (or WIP return) stock-in tasks: each task's row (bill number, procedure, bill
 * link, stock-in button) followed by one row per material line, where the user sets the
 * quantity, the warehouse (and bin) and the batch.
 */
class MaterialReturnAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val dataList: MutableList<CustomTaskBean<Record>> = mutableListOf()
    /**
     * Replaced, not merged, by each addAll.
     */
    var mUnitMap: LinkedHashMap<String, UnitMapBean> = LinkedHashMap()
    lateinit var onAdapterActionListener: OnActionsListener
    /** The labels of the line whose warehouse or batch picker is open. */
    var warehouseTextView: TextView? = null
    var batchTextView: TextView? = null
    private val rows = mutableListOf<Pair<Int, Int>>()

    /** What the list asks of its screen; indices are task and line positions. */
    interface OnActionsListener {
        fun onSelectWarehouseBtnClick(groupIndex: Int?, childIndex: Int?)
        /** Stock in the task. */
        fun onOperateBtnClick(selectIndex: Int?)
        fun onDeleteBtnClick(position: Long)
        /** Show the bill the task comes from. */
        fun onTipClick(task: CustomTaskBean<Record>)
        fun onSelectBatchBtnClick(groupIndex: Int?, childIndex: Int?, batchId: Long?)
    }

    fun setOnPurchaseInAdapterActionListener(listener: OnActionsListener) {
        onAdapterActionListener = listener
    }

    /** Appends a page of tasks; the unit map replaces the one held (null: none). */
    fun addAll(list: List<CustomTaskBean<Record>>, unitMap: LinkedHashMap<String, UnitMapBean>?) {
        dataList.addAll(list)
        mUnitMap = unitMap ?: LinkedHashMap()
        // Rebuilt from every task held, so an appended page leaves earlier positions as they were
        // and adds its rows after them; e.g. a page of one task with three lines, after four rows,
        // adds positions 4 to 7.
        rows.clear()
        dataList.forEachIndexed { index, task ->
            task.index = index
            rows.add(index to -1)
            task.childsList.forEachIndexed { childIndex, child ->
                child.childIndex = childIndex
                rows.add(index to childIndex)
            }
        }
        notifyDataSetChanged()
    }

    /** Does not notify; the caller refreshes the view. */
    fun clear() {
        dataList.clear()
        rows.clear()
    }

    /**
     * Both updates rebind the same row, found by its (task, line) pair; e.g. with two tasks of one
     * line each, (1, 0) is position 3.
     */
    fun updateWarehouse(groupIndex: Int, childIndex: Int) = notifyItemChanged(rows.indexOf(groupIndex to childIndex))

    fun updateBatch(groupIndex: Int, childIndex: Int) = notifyItemChanged(rows.indexOf(groupIndex to childIndex))

    override fun getItemCount() = rows.size

    /**
     * Type 0 is a task row, type 1 a line row.
     */
    override fun getItemViewType(position: Int) = if (rows[position].second < 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == 0) TaskHolder(inflater.inflate(R.layout.item_material_task, parent, false))
        else ProductionHolder(inflater.inflate(R.layout.item_material_product, parent, false), this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (taskIndex, childIndex) = rows[position]
        val task = dataList[taskIndex]
        // A task row never reaches childsList, since its view type always gives it a TaskHolder.
        if (holder is ProductionHolder) holder.bind(task, task.childsList[childIndex]) else (holder as TaskHolder).bind(task)
    }

    inner class TaskHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var mTask: CustomTaskBean<Record>? = null

        init {
            // throttleFirst passes the first tap and ignores the others in the following second.
            RxView.clicks(itemView.findViewById(R.id.ivTaskInfo)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // A holder that has not been bound has no task, so its tap is dropped.
                mTask?.let { onAdapterActionListener.onTipClick(it) }
            }
            RxView.clicks(itemView.findViewById(R.id.btTaskOperate)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // Sends the index, or null if the holder has not been bound.
                onAdapterActionListener.onOperateBtnClick(mTask?.index)
            }
        }

        fun bind(task: CustomTaskBean<Record>) {
            mTask = task
            itemView.findViewById<TextView>(R.id.tvTaskNumber).text = task.task?.bill?.number
            itemView.findViewById<TextView>(R.id.tvTaskName).text = task.task?.bill?.name
            itemView.findViewById<TextView>(R.id.btTaskOperate).setText(R.string.confirm_in)
        }
    }

    class ProductionHolder(itemView: View, val adapter: MaterialReturnAdapter) : RecyclerView.ViewHolder(itemView) {
        var mTask: CustomTaskBean<Record>? = null
        var childBean: TaskChildBean<Record>? = null
        private val numberLayout = itemView.findViewById<NumberLayout>(R.id.qualifiedNumLayout)

        init {
            RxView.clicks(itemView.findViewById(R.id.tvQulifiedWarehouse)).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(MaterialReturnWarehouseConsumer(this, itemView))
            RxView.clicks(itemView.findViewById(R.id.tvQualifiedBatch)).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(MaterialReturnBatchConsumer(this, itemView))
        }

        fun bind(task: CustomTaskBean<Record>, child: TaskChildBean<Record>) {
            mTask = task
            childBean = child
            val record = child.soreData
            itemView.findViewById<TextView>(R.id.tvProductName).text = record?.item?.name
            itemView.findViewById<TextView>(R.id.tvProductCode).text = record?.item?.code
            itemView.findViewById<TextView>(R.id.tvProductTotal).text =
                    formatDecimal(record?.quantity) + (record?.unit?.unitName ?: record?.item?.unit ?: "")
            itemView.findViewById<TextView>(R.id.tvQulifiedNum).text = ""
            // Return lines show no stock figure, so the label is hidden rather than filled.
            itemView.findViewById<TextView>(R.id.tvInventoryNum).visibility = View.GONE
            // Removed before setNumber so the value set from the line reaches no listener; a new
            // listener for this holder follows.
            numberLayout.removeNuberChangedLisener()
            numberLayout.setNumber(child.qualifiedQuantity.toDouble())
            numberLayout.setOnNumberChangedListener(MaterialReturnNumberListener(this, itemView))
            val warehouse = child.qualifiedWarehouse
            itemView.findViewById<TextView>(R.id.tvQulifiedWarehouse).text = when {
                warehouse == null -> ""
                // "warehouse|bin" when a bin is picked, e.g. "Main|A-01"; otherwise the warehouse
                // name.
                warehouse.selectedWarehouseLocation != null -> warehouse.name + "|" + warehouse.selectedWarehouseLocation?.name
                else -> warehouse.name
            }
            val batch = itemView.findViewById<TextView>(R.id.tvQualifiedBatch)
            // The batch picker shows only when the system uses stock batches.
            batch.visibility = if (SystemConfigHelper.useInventoryBatch) View.VISIBLE else View.GONE
            // The batch comes from qualifiedBatch, where the stock-out list reads batchItem.
            batch.text = child.qualifiedBatch?.stockBatchItem?.number
        }
    }
}
