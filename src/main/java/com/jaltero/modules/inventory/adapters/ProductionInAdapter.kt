/*
 * Shows production or WIP stock-in tasks as one flat list in which each task's header row is
 * followed by a row for each of its product lines. addAll appends a page of tasks, renumbers every
 * task and line, and rebuilds the rows table of (task, line) pairs. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all read that table. The holders only forward clicks,
 * throttled to one per second, to the OnProductionInActionListener. The caller later asks for a
 * line row to be redrawn through updateWarehouse or updateBatch, using the same indexes.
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
import com.jaltero.modules.inventory.ProductionInFragment
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.TaskChildBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import java.util.concurrent.TimeUnit

/**
 * Production (or WIP) stock-in tasks: each task's row (bill number, info, job-booking detail and
 * stock-in button) followed by one row per product line, where the user sets the quantity (at most
 * the line's total), the warehouse (and bin) and the batch.
 */
class ProductionInAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Grows with each addAll; a task's position here is its task.index and the first half of each
     * rows pair.
     */
    val dataList: MutableList<CustomTaskBean<Record>> = mutableListOf()
    var mUnitMap: LinkedHashMap<String, UnitMapBean> = LinkedHashMap()
    var productionInListener: OnProductionInActionListener? = null
    /** The labels of the line whose warehouse or batch picker is open. */
    var warehouseTextView: TextView? = null
    var batchTextView: TextView? = null
    /**
     * Read on every TaskHolder bind, so a change shows only on rows bound after setAdapterType.
     */
    private var mType = ProductionInFragment.INTYPE.PRODUCT
    /** Shown rows as (task position, line position); line -1 is the task's own row. */
    private val rows = mutableListOf<Pair<Int, Int>>()

    interface OnProductionInActionListener {
        fun onSelectWarehouseBtnClick(groupIndex: Int?, childIndex: Int?)
        fun onSelectBatchBtnClick(groupIndex: Int?, childIndex: Int?)
        /** Show the bill the task comes from. */
        fun onTipClick(billId: Long?)
        fun onProductInBtnClick(groupIndex: Int?, childIndex: Int?)
        /** Show the job booking behind the task. */
        fun onProcedureDetailClick(groupIndex: Int?)
    }

    fun setOnAdapterActionListener(listener: OnProductionInActionListener) {
        productionInListener = listener
    }

    /** Production or WIP tasks: names the stock-in button. */
    fun setAdapterType(type: ProductionInFragment.INTYPE) {
        mType = type
    }

    /** Appends a page of tasks; the unit map replaces the one held (null: none). */
    fun addAll(list: List<CustomTaskBean<Record>>, unitMap: LinkedHashMap<String, UnitMapBean>?) {
        dataList.addAll(list)
        mUnitMap = unitMap ?: LinkedHashMap()
        // Rows are rebuilt over the whole dataList, not just the new page, and every index is
        // rewritten. For example, tasks with 3 lines and 1 line give
        // (0,-1),(0,0),(0,1),(0,2),(1,-1),(1,0), which is six items.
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

    fun clear() {
        dataList.clear()
        rows.clear()
        notifyDataSetChanged()
    }

    fun updateWarehouse(groupIndex: Int, childIndex: Int) = notifyItemChanged(rows.indexOf(groupIndex to childIndex))

    fun updateBatch(groupIndex: Int, childIndex: Int) = notifyItemChanged(rows.indexOf(groupIndex to childIndex))

    override fun getItemCount() = rows.size

    /**
     * 0 marks a task row and 1 a line row; onCreateViewHolder picks the holder and layout by these
     * two values.
     */
    override fun getItemViewType(position: Int) = if (rows[position].second < 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == 0) TaskHolder(inflater.inflate(R.layout.item_stock_in_task, parent, false))
        else ProductionHolder(inflater.inflate(R.layout.item_stock_in_product, parent, false), this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (taskIndex, childIndex) = rows[position]
        val task = dataList[taskIndex]
        // A line row reads its line from childsList[childIndex] of its task, so the indexes in
        // rows must match the current lists.
        if (holder is ProductionHolder) holder.bind(task, task.childsList[childIndex]) else (holder as TaskHolder).bind(task)
    }

    /**
     * Click handlers are wired once per holder and read mTask only when clicked, so a recycled
     * holder reports the task it shows now.
     */
    inner class TaskHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var mTask: CustomTaskBean<Record>? = null

        init {
            // throttleFirst lets only the first click in each second through; before the first
            // bind, mTask is null and the listener gets null ids.
            RxView.clicks(itemView.findViewById(R.id.ivTaskInfo)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                productionInListener?.onTipClick(mTask?.task?.bill?.id)
            }
            RxView.clicks(itemView.findViewById(R.id.tvTaskDetail)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                productionInListener?.onProcedureDetailClick(mTask?.index)
            }
            RxView.clicks(itemView.findViewById(R.id.btTaskIn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // A null line index marks the stock-in as asked from the task row rather than from
                // a line.
                productionInListener?.onProductInBtnClick(mTask?.index, null)
            }
        }

        fun bind(task: CustomTaskBean<Record>) {
            mTask = task
            itemView.findViewById<TextView>(R.id.tvTaskNumber).text = task.task?.bill?.number
            itemView.findViewById<TextView>(R.id.tvTaskName).text = task.task?.bill?.name
            itemView.findViewById<View>(R.id.tvTaskDetail).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.btTaskIn).setText(
                    if (mType == ProductionInFragment.INTYPE.WIP) R.string.wip_in else R.string.stock_in)
        }
    }

    /**
     * Not an inner class, so it keeps the adapter explicitly; the click and number consumers get
     * the holder and read its mTask and childBean.
     */
    class ProductionHolder(itemView: View, val adapter: ProductionInAdapter) : RecyclerView.ViewHolder(itemView) {
        var mTask: CustomTaskBean<Record>? = null
        var childBean: TaskChildBean<Record>? = null
        private val numberLayout = itemView.findViewById<NumberLayout>(R.id.qualifiedNumLayout)

        init {
            RxView.clicks(itemView.findViewById(R.id.tvQulifiedWarehouse)).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(QualifiedWarehouseClickListener(this))
            RxView.clicks(itemView.findViewById(R.id.tvQualifiedBatch)).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(QualifiedBatchClickListener(this))
        }

        fun bind(task: CustomTaskBean<Record>, child: TaskChildBean<Record>) {
            mTask = task
            childBean = child
            val record = child.soreData
            itemView.findViewById<TextView>(R.id.tvProductName).text = record?.item?.name
            itemView.findViewById<TextView>(R.id.tvProductCode).text = record?.item?.code
            itemView.findViewById<TextView>(R.id.tvProductTotal).text = formatDecimal(record?.quantity) + (record?.item?.unit ?: "")
            // Detaching the listener before setNumber keeps the bound value from reaching a
            // listener still tied to the line this recycled holder showed before.
            numberLayout.removeNuberChangedLisener()
            numberLayout.setNumber(child.qualifiedQuantity.toDouble())
            numberLayout.setOnNumberChangedListener(QualifiedNumberChangedListener(this))
            val warehouse = child.qualifiedWarehouse
            // With a bin chosen, the label joins warehouse and bin names with "|", for example
            // "Main|A-01"; with no warehouse it is empty.
            itemView.findViewById<TextView>(R.id.tvQulifiedWarehouse).text = when {
                warehouse == null -> ""
                warehouse.selectedWarehouseLocation != null -> warehouse.name + "|" + warehouse.selectedWarehouseLocation?.name
                else -> warehouse.name
            }
            val batch = itemView.findViewById<TextView>(R.id.tvQualifiedBatch)
            // The batch field appears only when the system config uses inventory batches.
            batch.visibility = if (SystemConfigHelper.useInventoryBatch) View.VISIBLE else View.GONE
            batch.text = child.batchItem?.stockBatchItem?.number
            itemView.findViewById<View>(R.id.cbProductCheck).visibility = View.GONE
        }
    }
}
