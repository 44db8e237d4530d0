/*
 * Lists warehouses by name and passes the one the user taps to an OnWarehouseClickListener. Each
 * holder keeps the Warehouse it was last bound to, and its throttled click handler forwards that
 * object. listener is lateinit and must be assigned before the first tap is handled, or the access
 * throws.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Warehouse
import com.jaltero.newcorepro.R

import java.util.concurrent.TimeUnit

class WarehouseListAdapter(val context: Context): RecyclerView.Adapter<WarehouseListAdapter.BatchViewHolder>() {
    private var listData: MutableList<Warehouse> = mutableListOf()
    lateinit var listener: OnWarehouseClickListener

    fun setData(list: MutableList<Warehouse>) {
        // The caller's list is adopted by reference, not copied, so later addAll and clear change
        // that same list. No refresh is triggered here.
        listData = list
    }

    fun addAll(list: List<Warehouse>) {
        listData.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        listData.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        return BatchViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listData.count()
    }

    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        holder.update(position)
    }

    inner class BatchViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.inventory_warehouse_recycler_item, parent, false)) {
        /**
         * This stays null until the first update, and the ?.let below ignores clicks until then.
         */
        var currentItem: Warehouse? = null

        init {
            RxView.clicks(itemView)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        // Only the first click in each one-second window gets through, so a double
                        // tap reports the warehouse once.
                        currentItem?.let { listener.onItemClick(it) }
                    }
        }

        fun update(position: Int) {
            val item = listData[position]
            currentItem = item

            val wareName = itemView.findViewById<TextView>(R.id.tvWarehouseName)
            wareName.text = item.name
        }
    }

    interface OnWarehouseClickListener {
        fun onItemClick(value: Warehouse)
    }
}
