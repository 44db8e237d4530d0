/*
 * Shows purchase-QC stock-in tasks as one flat list in which each order's header row is followed
 * by one row for each inspected line. setListData moves the quantity of each defective line to its
 * defective side, then appends the tasks, renumbers them and rebuilds the rows table of (task,
 * line) pairs. Each line row reads and writes either its qualified or its defective quantity,
 * warehouse and batch. Which side is used depends on isQualified, so the header's stock-in button,
 * the pickers and the update methods all work on the same side. The holders store indexes and look
 * the line up again on each click, so they always act on the current data.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Warehouse
import com.jaltero.formatDecimal
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.TaskChildBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.util.ImageUtil
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.NumberLayout
import com.squareup.picasso.Picasso
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * Purchase-QC stock-in tasks: each task's row (order, info, inspection result, stock-in button)
 * followed by its product lines. A line is qualified (record type 0) or defective; the user sets
 * its quantity (at most the inspected one), its warehouse (and bin) and batch, kept on the
 * qualified or the defective side of the line.
 */
class PurchaseInspectInAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mOnClickListener: OnPurchaseInspectInItemClickEventListener? = null
    var mDataList: MutableList<CustomTaskBean<Record>> = mutableListOf()
    /**
     * Replaced by every setListData call, including with null.
     */
    private var mUnitMap: LinkedHashMap<String, UnitMapBean>? = null
    /** Shown rows as (task position, line position); line -1 is the task's own row. */
    private val rows = mutableListOf<Pair<Int, Int>>()

    interface OnPurchaseInspectInItemClickEventListener {
        /** Show the purchase order. */
        fun onJumpDetail(position: Int, value: CustomTaskBean<Record>)
        /** Stock in the task's lines that have a quantity (value holds only those). */
        fun onConfirmItem(position: Int, value: CustomTaskBean<Record>)
        fun onClickProductImage(url: String)
        fun onSelectWarehouse(taskIndex: Int, productIndex: Int, isQualified: Boolean)
        fun onSelectBatch(taskIndex: Int, productIndex: Int, batchId: Long, isQualified: Boolean)
        /** Show the inspection's result. */
        fun onJumpInspectDetail(position: Int, value: CustomTaskBean<Record>)
    }

    /** Appends a page of tasks (null: nothing); a defective line's quantity moves to its defective side. */
    fun setListData(list: List<CustomTaskBean<Record>>?, unitMap: LinkedHashMap<String, UnitMapBean>?) {
        if (list == null) return
        list.forEach { task ->
            task.childsList.filter { !isQualified(it) }.forEach {
                it.unQualifiedQuantity = it.qualifiedQuantity
                it.qualifiedQuantity = BigDecimal.ZERO
            }
        }
        mDataList.addAll(list)
        mUnitMap = unitMap
        // Rows and indexes are rebuilt across all tasks, not just the new page, so that positions
        // stay consecutive.
        rows.clear()
        mDataList.forEachIndexed { index, task ->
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
        mDataList.clear()
        rows.clear()
        notifyDataSetChanged()
    }

    fun updateSelectedBatch(taskIndex: Int, productIndex: Int, selectedBatch: CustomStockBatchItem?, isQualified: Boolean) {
        // Indexes out of range return quietly and change nothing.
        val child = mDataList.getOrNull(taskIndex)?.childsList?.getOrNull(productIndex) ?: return
        // The batch goes on the side chosen by the caller, which is the one onSelectBatch reported
        // for this line.
        if (isQualified) child.qualifiedBatch = selectedBatch else child.unQualifiedBatch = selectedBatch
        notifyItemChanged(rows.indexOf(taskIndex to productIndex))
    }

    fun updateSelectedWarehouse(taskIndex: Int, productIndex: Int, selectedWarehouse: Warehouse, isQualified: Boolean) {
        val child = mDataList.getOrNull(taskIndex)?.childsList?.getOrNull(productIndex) ?: return
        if (isQualified) child.qualifiedWarehouse = selectedWarehouse else child.unQualifiedWarehouse = selectedWarehouse
        notifyItemChanged(rows.indexOf(taskIndex to productIndex))
    }

    /**
     * A record with a null type counts as qualified, since the elvis operator binds tighter than
     * == and a null becomes 0 before the comparison.
     */
    private fun isQualified(child: TaskChildBean<Record>) = child.soreData?.type ?: 0 == 0

    override fun getItemCount() = rows.size

    /**
     * 0 marks a header row and 1 a line row; onCreateViewHolder builds TaskHolder or LineHolder
     * from these.
     */
    override fun getItemViewType(position: Int) = if (rows[position].second < 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == 0) TaskHolder(inflater.inflate(R.layout.item_stock_in_task, parent, false))
        else LineHolder(inflater.inflate(R.layout.item_stock_in_product, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (taskIndex, childIndex) = rows[position]
        if (holder is LineHolder) holder.bind(taskIndex, childIndex) else (holder as TaskHolder).bind(taskIndex)
    }

    inner class TaskHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set on bind and read by the click handlers, so each click reaches the task this holder
         * currently shows.
         */
        private var index = -1

        init {
            RxView.clicks(itemView.findViewById(R.id.ivTaskInfo)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                mOnClickListener?.onJumpDetail(index, mDataList[index])
            }
            RxView.clicks(itemView.findViewById(R.id.tvTaskDetail)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                mOnClickListener?.onJumpInspectDetail(index, mDataList[index])
            }
            RxView.clicks(itemView.findViewById(R.id.btTaskIn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                val task = mDataList[index]
                // A line takes part only if the quantity on its own side is above zero, as
                // compared by BigDecimal. With lines of qualified 2, defective 0 and qualified 0,
                // only the first line is sent.
                val lines = task.childsList.filter {
                    (if (isQualified(it)) it.qualifiedQuantity else it.unQualifiedQuantity) > BigDecimal.ZERO
                }
                // A new bean wraps the same task with the filtered lines, and the adapter's own
                // task keeps all of its lines.
                mOnClickListener?.onConfirmItem(index, CustomTaskBean(task.task, lines.toMutableList()))
            }
        }

        fun bind(taskIndex: Int) {
            index = taskIndex
            val task = mDataList[taskIndex].task
            itemView.findViewById<TextView>(R.id.tvTaskNumber).text = task?.order?.number
            itemView.findViewById<TextView>(R.id.tvTaskName).text = task?.order?.name
            itemView.findViewById<TextView>(R.id.tvTaskDetail).setText(R.string.inspect_detail)
            itemView.findViewById<View>(R.id.tvTaskDetail).visibility = View.VISIBLE
        }
    }

    inner class LineHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var taskIndex = -1
        private var childIndex = -1
        private val numberLayout = itemView.findViewById<NumberLayout>(R.id.qualifiedNumLayout)

        init {
            RxView.clicks(itemView.findViewById(R.id.tvQulifiedWarehouse)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                mOnClickListener?.onSelectWarehouse(taskIndex, childIndex, isQualified(child()))
            }
            RxView.clicks(itemView.findViewById(R.id.tvQualifiedBatch)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // The batch picker opens only when the task has a batchId, which is passed on
                // along with the line's side.
                mDataList[taskIndex].task?.batchId?.let { mOnClickListener?.onSelectBatch(taskIndex, childIndex, it, isQualified(child())) }
            }
            RxView.clicks(itemView.findViewById(R.id.ivProductImage)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // A line without an image URL sends an empty string.
                mOnClickListener?.onClickProductImage(child().soreData?.item?.imageUrl ?: "")
            }
        }

        /**
         * Looked up again on each call from the stored indexes, so a click sees the line's current
         * fields and not a copy made at bind time.
         */
        private fun child() = mDataList[taskIndex].childsList[childIndex]

        fun bind(taskIndex: Int, childIndex: Int) {
            this.taskIndex = taskIndex
            this.childIndex = childIndex
            val child = child()
            val record = child.soreData
            val qualified = isQualified(child)
            itemView.findViewById<TextView>(R.id.tvProductName).text = record?.item?.name
            itemView.findViewById<TextView>(R.id.tvProductCode).text = record?.item?.code
            itemView.findViewById<TextView>(R.id.tvProductTotal).text = formatDecimal(record?.quantity) + (record?.item?.unit ?: "")
            itemView.findViewById<TextView>(R.id.tvProductKind).apply {
                visibility = View.VISIBLE
                setText(if (qualified) R.string.qualified else R.string.defective)
            }
            // Detaching before setNumber keeps the bound value from reaching a listener still tied
            // to the line this recycled holder showed before.
            numberLayout.removeNuberChangedLisener()
            numberLayout.setNumber((if (qualified) child.qualifiedQuantity else child.unQualifiedQuantity).toDouble())
            // Each line gets a new listener that captures this line and its side; edits are saved
            // straight into the bean.
            numberLayout.setOnNumberChangedListener { value ->
                val total = record?.quantity ?: BigDecimal.ZERO
                // An entry above the inspected quantity is shown a toast and set back to that
                // total. For example, 12 against a total of 10 resets the field to 10.
                if (value > total.toDouble()) {
                    ToastUtil.show(context, "入库数量不能大于检验数量")
                    numberLayout.setNumber(total.toDouble())
                } else if (qualified) {
                    // Going through toString keeps the decimal the user typed, so 2.5 becomes
                    // BigDecimal 2.5 and not the binary expansion of the double.
                    child.qualifiedQuantity = value.toString().toBigDecimal()
                } else {
                    child.unQualifiedQuantity = value.toString().toBigDecimal()
                }
            }
            // The warehouse, batch and quantity all come from the same side, chosen by
            // isQualified, that the pickers report.
            val warehouse = if (qualified) child.qualifiedWarehouse else child.unQualifiedWarehouse
            itemView.findViewById<TextView>(R.id.tvQulifiedWarehouse).text = when {
                warehouse == null -> ""
                warehouse.selectedWarehouseLocation != null -> warehouse.name + "|" + warehouse.selectedWarehouseLocation?.name
                else -> warehouse.name
            }
            val batch = itemView.findViewById<TextView>(R.id.tvQualifiedBatch)
            batch.visibility = if (SystemConfigHelper.useInventoryBatch) View.VISIBLE else View.GONE
            batch.text = (if (qualified) child.qualifiedBatch else child.unQualifiedBatch)?.stockBatchItem?.number
            itemView.findViewById<View>(R.id.cbProductCheck).visibility = View.GONE
            val image = itemView.findViewById<ImageView>(R.id.ivProductImage)
            image.visibility = if (SystemConfigHelper.showImageUrl) View.VISIBLE else View.GONE
            // The image is loaded only when images are enabled and the item has a URL, and it is
            // fetched as a thumbnail with a placeholder.
            if (SystemConfigHelper.showImageUrl && !TextUtils.isEmpty(record?.item?.imageUrl)) {
                Picasso.with(context).load(ImageUtil.getQiniuThumbnail(record?.item?.imageUrl))
                        .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small).into(image)
            } else {
                // Cancelling clears any request still pending for this ImageView from the line it
                // showed before, so an older image cannot land on this row.
                Picasso.with(context).cancelRequest(image)
                image.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)
            }
        }
    }
}
