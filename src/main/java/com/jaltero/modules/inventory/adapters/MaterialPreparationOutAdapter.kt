/*
 * Flattens tasks, each with its material lines, into one RecyclerView: rows maps every adapter
 * position to a (task, line) pair, built anew by addAll, and view types 0 and 1 pick a task holder
 * or a line holder. Holders subscribe their click streams once when created and read the task or
 * line bound last, so a recycled holder acts on what it now shows. Stock lookups and button taps
 * go through onAdapterActionListener, which must be set before line rows are bound or rows are
 * clicked.
 */
package com.jaltero.modules.inventory.adapters

import android.app.Activity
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
import com.jaltero.modules.inventory.interfaces.MaterialPrepareOptListener
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import java.util.concurrent.TimeUnit

/**
 * Material-preparation (or WIP) stock-out tasks: each task's row (bill number, procedure, bill
 * link, stock-out button) followed by one row per material line, where the user sets the
 * quantity, the warehouse (and bin), whose stock is shown, and the batch.
 */
class MaterialPreparationOutAdapter(val context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val dataList: MutableList<CustomTaskBean<Record>> = mutableListOf()
    /**
     * Replaced, not merged, by each addAll.
     */
    var mUnitMap: LinkedHashMap<String, UnitMapBean> = LinkedHashMap()
    lateinit var onAdapterActionListener: MaterialPrepareOptListener
    /** The labels of the line whose warehouse or batch picker is open. */
    var warehouseTextView: TextView? = null
    var batchTextView: TextView? = null
    /** WIP (半成品) tasks: the stock shown is that of the WIP stock-out. */
    var wipType: Boolean = false
    val mIsWip get() = wipType
    /** Shown rows as (task position, line position); line -1 is the task's own row. */
    private val rows = mutableListOf<Pair<Int, Int>>()

    fun setOnPurchaseInAdapterActionListener(listener: MaterialPrepareOptListener) {
        onAdapterActionListener = listener
    }

    /** Appends a page of tasks; the unit map replaces the one held (null: none). */
    fun addAll(list: List<CustomTaskBean<Record>>, unitMap: LinkedHashMap<String, UnitMapBean>?) {
        dataList.addAll(list)
        mUnitMap = unitMap ?: LinkedHashMap()
        // rows is rebuilt over the whole dataList rather than appended to, which also renumbers
        // index and childIndex; e.g. task 0 with two lines and task 1 with none give (0,-1),
        // (0,0), (0,1), (1,-1), four rows.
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
     * Finds the adapter position of that line's row and rebinds only it, e.g. (0, 1) is position 2
     * in the example above.
     */
    fun updateBatch(groupIndex: Int, childIndex: Int) = notifyItemChanged(rows.indexOf(groupIndex to childIndex))

    override fun getItemCount() = rows.size

    /**
     * Line -1 marks a task's own row (type 0); any line index gives a line row (type 1).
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
        // The view type makes the holder kind match the row, so a task row never reaches
        // childsList.
        if (holder is ProductionHolder) holder.bind(task, task.childsList[childIndex]) else (holder as TaskHolder).bind(task)
    }

    inner class TaskHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var mTask: CustomTaskBean<Record>? = null

        init {
            // throttleFirst lets one tap through per second, so a quick double tap does not fire
            // the action twice.
            RxView.clicks(itemView.findViewById(R.id.ivTaskInfo)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                onAdapterActionListener.onTipClick(mTask?.index)
            }
            RxView.clicks(itemView.findViewById(R.id.btTaskOperate)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // The whole task list goes with the index; the aggregated list's batch button
                // passes null instead.
                onAdapterActionListener.onOutBtnClick(mTask?.index, dataList)
            }
        }

        fun bind(task: CustomTaskBean<Record>) {
            mTask = task
            itemView.findViewById<TextView>(R.id.tvTaskNumber).text = task.task?.bill?.number
            itemView.findViewById<TextView>(R.id.tvTaskName).text = task.task?.bill?.name
            itemView.findViewById<TextView>(R.id.btTaskOperate).setText(R.string.confirm_out)
        }
    }

    class ProductionHolder(itemView: View, val adapter: MaterialPreparationOutAdapter) : RecyclerView.ViewHolder(itemView) {
        var mTask: CustomTaskBean<Record>? = null
        var childBean: TaskChildBean<Record>? = null
        private val numberLayout = itemView.findViewById<NumberLayout>(R.id.qualifiedNumLayout)

        init {
            RxView.clicks(itemView.findViewById(R.id.tvQulifiedWarehouse)).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(MaterialPreparationOutWarehouseConsumer(this, itemView))
            RxView.clicks(itemView.findViewById(R.id.tvQualifiedBatch)).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(MaterialPreparationOutBatchConsumer(this, itemView))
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
            // The old listener is removed first so setting the bound quantity reaches no listener;
            // the new one, made for this holder, is attached only after.
            numberLayout.removeNuberChangedLisener()
            numberLayout.setNumber(child.qualifiedQuantity.toDouble())
            numberLayout.setOnNumberChangedListener(MaterialPreparationOutNumberListener(this, itemView))
            val warehouse = child.qualifiedWarehouse
            itemView.findViewById<TextView>(R.id.tvQulifiedWarehouse).text = when {
                warehouse == null -> ""
                // A picked bin is shown after the warehouse, e.g. "Main|A-01"; without one, just
                // the warehouse name.
                warehouse.selectedWarehouseLocation != null -> warehouse.name + "|" + warehouse.selectedWarehouseLocation?.name
                else -> warehouse.name
            }
            val batch = itemView.findViewById<TextView>(R.id.tvQualifiedBatch)
            // The batch picker shows only when the system uses stock batches.
            batch.visibility = if (SystemConfigHelper.useInventoryBatch) View.VISIBLE else View.GONE
            batch.text = child.batchItem?.stockBatchItem?.number
            // Cleared so a recycled row does not show another line's stock until the lookup
            // answers.
            itemView.findViewById<TextView>(R.id.tvInventoryNum).text = ""
            if (adapter.mIsWip) fetchInventoryWip() else fetchInventory()
        }

        /** Shows the stock of the line's product in its warehouse (and bin), red when short. */
        fun fetchInventory() {
            // A line with no record asks for nothing, leaving the stock label empty.
            val record = childBean?.soreData ?: return
            // Warehouse and bin ids may be null when nothing is picked yet; they are passed as
            // they are, with the task and line indices and the stock label.
            adapter.onAdapterActionListener.fetchInventory(record.item.rootItemId, childBean?.qualifiedWarehouse?.id, mTask?.index,
                    childBean?.childIndex, itemView.findViewById(R.id.tvInventoryNum),
                    childBean?.qualifiedWarehouse?.selectedWarehouseLocation?.id, record.id, record.item.id)
        }

        /** As fetchInventory, for a WIP line (it draws on the stock of the warehouse picked for it). */
        fun fetchInventoryWip() = fetchInventory()
    }
}
