/*
 * Binds CustomStockBatchItem entries to batch rows and forwards row taps to listener, ignoring
 * further taps on a row for one second after each accepted one. Only addAll notifies the
 * RecyclerView; setData and clear change the list without notifying, so callers must refresh
 * afterwards.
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
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.newcorepro.R
import java.util.concurrent.TimeUnit

class BatchAdapter(val context: Context) : RecyclerView.Adapter<BatchAdapter.BatchViewHolder>() {
    var listData: MutableList<CustomStockBatchItem> = ArrayList()
    /**
     * Must be assigned before any row is tapped, since the click handler reads it directly.
     */
    lateinit var listener: OnItemClickListener
    var type = -1

    fun setData(list: MutableList<CustomStockBatchItem>) {
        // Keeps the passed list itself as the backing list, so later addAll and clear calls change
        // the caller's list.
        listData = list
    }

    fun addAll(list: List<CustomStockBatchItem>) {
        listData.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        listData.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        return BatchViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        holder.update(position)
    }

    interface OnItemClickListener {
        fun onItemClick(value: CustomStockBatchItem)
    }

    inner class BatchViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.inventory_batch_recycler_item, parent, false)) {
        private var currentItem: CustomStockBatchItem? = null

        init {
            // Subscribed once per holder. currentItem is read at tap time, so a recycled holder
            // reports its latest bound item, and a tap before the first bind is ignored.
            RxView.clicks(itemView)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe { currentItem?.let { listener.onItemClick(it) } }
        }

        fun update(position: Int) {
            val item = listData[position]
            itemView.findViewById<CheckBox>(R.id.checkbox).tag = position
            currentItem = item
            itemView.findViewById<TextView>(R.id.tvBatchNum).text = item.stockBatchItem.number
            // The name line is shown only when originOrder is 1 and is hidden for any other value.
            if (item.stockBatchItem.originOrder == 1) {
                itemView.findViewById<TextView>(R.id.tvBatchName).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvBatchName).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.tvCreateTime).text = item.stockBatchItem.createTime
        }
    }
}
