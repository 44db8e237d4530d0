/*
 * Shows purchase-receiving tasks as one flat list in which each order's header row is followed by
 * a row for each product line. addAll fills empty line warehouses with the QC warehouse, appends
 * and renumbers the tasks, then calls buildRows to make the table of (task, line) pairs that the
 * RecyclerView methods read. buildRows and the check hooks are open, so a subclass can change the
 * order of the rows and track checked lines. Clicks, throttled to one per second, go to
 * OnPurchaseInAdapterActionListener, and the caller then refreshes a single row with
 * updateWarehouse or updateBatch.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Warehouse
import com.jaltero.formatDecimal
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.TaskChildBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.interfaces.OnPurchaseInAdapterActionListener
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import java.util.concurrent.TimeUnit

/**
 * Purchase-receiving tasks per order: each task's row (order number, supplier, info, close and
 * stock-in buttons) followed by one row per product line, where the user sets the qualified
 * quantity, the warehouse (and bin) and the batch. Lines without a warehouse start in the QC
 * warehouse, when there is one.
 */
open class PurchaseInAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val dataList: MutableList<CustomTaskBean<Record>> = mutableListOf()
    var mUnitMap: LinkedHashMap<String, UnitMapBean> = LinkedHashMap()
    /**
     * Must be set before any task-row click arrives, because reading an unset lateinit property
     * throws.
     */
    lateinit var onAdapterActionListener: OnPurchaseInAdapterActionListener
    /** The labels of the line whose warehouse or batch picker is open. */
    var warehouseTextView: TextView? = null
    var batchTextView: TextView? = null
    /**
     * Read only inside addAll, so it must be set before a page is added for that page's lines to
     * get it.
     */
    private var mQcWarehouse: Warehouse? = null
    /** Shown rows as (task position, line position); line -1 is the task's own row. */
    protected val rows = mutableListOf<Pair<Int, Int>>()

    fun setOnPurchaseInAdapterActionListener(listener: OnPurchaseInAdapterActionListener) {
        onAdapterActionListener = listener
    }

    fun setMQcWarehouse(warehouse: Warehouse?) {
        mQcWarehouse = warehouse
    }

    /** Appends a page of tasks; the unit map replaces the one held (null: none). */
    fun addAll(list: List<CustomTaskBean<Record>>, unitMap: LinkedHashMap<String, UnitMapBean>?) {
        // Only lines of the incoming page with no warehouse get the QC warehouse; lines from
        // earlier pages are left as they are, and a null QC warehouse leaves them null.
        list.forEach { task -> task.childsList.forEach { if (it.qualifiedWarehouse == null) it.qualifiedWarehouse = mQcWarehouse } }
        dataList.addAll(list)
        mUnitMap = unitMap ?: LinkedHashMap()
        // Indexes are rewritten across all tasks on every call, so that task.index and
        // child.childIndex keep matching the positions used by rows.
        dataList.forEachIndexed { index, task ->
            task.index = index
            task.childsList.forEachIndexed { childIndex, child -> child.childIndex = childIndex }
        }
        buildRows()
        notifyDataSetChanged()
    }

    fun clear() {
        dataList.clear()
        // clear goes through the open buildRows, so a subclass's own row layout is emptied as
        // well.
        buildRows()
        notifyDataSetChanged()
    }

    /**
     * Finds the row's position from its (task, line) pair; for tasks with 2 and 1 lines, the pair
     * (1,0) is at position 4.
     */
    fun updateWarehouse(groupIndex: Int, childIndex: Int) = notifyItemChanged(rows.indexOf(groupIndex to childIndex))

    fun updateBatch(groupIndex: Int, childIndex: Int) = notifyItemChanged(rows.indexOf(groupIndex to childIndex))

    /**
     * Each task adds its header row as line -1, followed by its lines in order. Subclasses that
     * override this must keep the pairs valid for dataList, since onBindViewHolder indexes with
     * them directly.
     */
    protected open fun buildRows() {
        rows.clear()
        dataList.forEachIndexed { index, task ->
            rows.add(index to -1)
            task.childsList.indices.forEach { rows.add(index to it) }
        }
    }

    override fun getItemCount() = rows.size

    /**
     * 0 marks a header row and 1 a line row, matching the two layouts in onCreateViewHolder.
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
        if (holder is ProductionHolder) holder.bind(task, task.childsList[childIndex]) else (holder as TaskHolder).bind(task)
    }

    /** Whether a line row shows its check box (the grouped-by-product list). */
    open fun checkable() = false

    open fun isChecked(task: CustomTaskBean<Record>) = false

    open fun setChecked(task: CustomTaskBean<Record>, checked: Boolean) {}

    inner class TaskHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var mTask: CustomTaskBean<Record>? = null

        init {
            RxView.clicks(itemView.findViewById(R.id.ivTaskInfo)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // Sends the order's id and name; the ids are null if the holder has not been bound
                // yet.
                onAdapterActionListener.onTipClick(mTask?.task?.order?.id, mTask?.task?.order?.name)
            }
            RxView.clicks(itemView.findViewById(R.id.btTaskIn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // A null line index means the stock-in covers the whole task.
                onAdapterActionListener.onPurchaseBtnClick(mTask?.index, null)
            }
            RxView.clicks(itemView.findViewById(R.id.btTaskDelete)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // The close request goes out only when the task has a batchId.
                mTask?.task?.batchId?.let { onAdapterActionListener.onDeleteBtnClick(it) }
            }
        }

        fun bind(task: CustomTaskBean<Record>) {
            mTask = task
            itemView.findViewById<TextView>(R.id.tvTaskNumber).text = task.task?.order?.number
            itemView.findViewById<TextView>(R.id.tvTaskName).text = task.task?.order?.name
            itemView.findViewById<View>(R.id.btTaskDelete).visibility = View.VISIBLE
        }
    }

    /**
     * Holds its adapter explicitly so it can call the open check hooks; the warehouse, batch and
     * number consumers get the holder and read mTask and production from it.
     */
    class ProductionHolder(itemView: View, val adapter: PurchaseInAdapter) : RecyclerView.ViewHolder(itemView) {
        var mTask: CustomTaskBean<Record>? = null
        var production: TaskChildBean<Record>? = null
        private val numberLayout = itemView.findViewById<NumberLayout>(R.id.qualifiedNumLayout)
        private val checkBox = itemView.findViewById<CheckBox>(R.id.cbProductCheck)

        init {
            RxView.clicks(itemView.findViewById(R.id.tvQulifiedWarehouse)).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(WarehouseSelectConsumer(this, itemView))
            RxView.clicks(itemView.findViewById(R.id.tvQualifiedBatch)).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(BatchSelectConsumer(this, itemView))
            // Passes the box's new state to the adapter, which does nothing with it unless a
            // subclass overrides setChecked.
            checkBox.setOnClickListener { mTask?.let { adapter.setChecked(it, checkBox.isChecked) } }
        }

        fun bind(task: CustomTaskBean<Record>, child: TaskChildBean<Record>) {
            mTask = task
            production = child
            val record = child.soreData
            itemView.findViewById<TextView>(R.id.tvProductName).text = record?.item?.name
            itemView.findViewById<TextView>(R.id.tvProductCode).text = record?.item?.code
            itemView.findViewById<TextView>(R.id.tvProductTotal).text =
                    formatDecimal(record?.quantity) + (record?.unit?.unitName ?: record?.item?.unit ?: "")
            // Detaching before setNumber keeps the bound value from reaching a listener still tied
            // to the line this recycled holder showed before.
            numberLayout.removeNuberChangedLisener()
            numberLayout.setNumber(child.qualifiedQuantity.toDouble())
            numberLayout.setOnNumberChangedListener(ProductionHolderNumberListener(this, itemView))
            val warehouse = child.qualifiedWarehouse
            itemView.findViewById<TextView>(R.id.tvQulifiedWarehouse).text = when {
                warehouse == null -> ""
                // With a bin chosen, the label reads warehouse and bin names joined by "|", for
                // example "Main|A-01".
                warehouse.selectedWarehouseLocation != null -> warehouse.name + "|" + warehouse.selectedWarehouseLocation?.name
                else -> warehouse.name
            }
            val batch = itemView.findViewById<TextView>(R.id.tvQualifiedBatch)
            batch.visibility = if (SystemConfigHelper.useInventoryBatch) View.VISIBLE else View.GONE
            batch.text = child.batchItem?.stockBatchItem?.number
            checkBox.visibility = if (adapter.checkable()) View.VISIBLE else View.GONE
            // Reset on every bind so that a recycled row shows the adapter's state and not the box
            // state of its previous line.
            checkBox.isChecked = adapter.isChecked(task)
        }
    }
}
