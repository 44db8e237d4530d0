/*
 * Shows filter items as a multi-select list in which each tap flips the tapped item's isSelected
 * flag and redraws only that row. The flag is also copied onto the row view's selected state when
 * the row is bound. getSelectedProcess snapshots the flagged items into a saved list. setData uses
 * that saved list to re-mark items with matching ids in fresh data, so a selection only survives a
 * reload if getSelectedProcess ran before setData. reset clears both the flags and the saved list.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.newcorepro.R

import java.util.concurrent.TimeUnit

class StockTaskFilterProcessAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mProcessList = ArrayList<StockTaskFilterItemBean>()
    /**
     * Filled only by getSelectedProcess and emptied by reset; setData reads it to restore flags.
     */
    private var mSelectedProcess = ArrayList<StockTaskFilterItemBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mProcessList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as ItemViewHolder
        h.setItemData(position)
    }

    fun setData(dataList: List<StockTaskFilterItemBean>) {
        mProcessList.clear()
        mProcessList.addAll(dataList)
        // Restore the selection saved by the last getSelectedProcess call
        if (mSelectedProcess.isNotEmpty()) {
            for (mProcess in mProcessList) {
                // Items are matched by id rather than by instance, so freshly loaded beans are
                // re-marked. Unmatched items keep whatever flag they arrived with.
                if (mSelectedProcess.any { bean -> bean.id == mProcess.id }) {
                    mProcess.isSelected = true
                }
            }
        }
        notifyDataSetChanged()
    }

    fun reset() {
        for (supplier in mProcessList) {
            supplier.isSelected = false
        }
        mSelectedProcess.clear()
        notifyDataSetChanged()
    }


    /**
     * The returned list is the adapter's own saved list, so the next call or reset clears and
     * refills that same instance.
     */
    fun getSelectedProcess(): ArrayList<StockTaskFilterItemBean>? {
        mSelectedProcess.clear()
        for (mProcess in mProcessList) {
            if (mProcess.isSelected == true)
                mSelectedProcess.add(mProcess)
        }
        return mSelectedProcess
    }

    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stock_task_filter_process, parent, false)) {
        init {
            // throttleFirst passes only the first click in each one-second window, so a quick
            // double tap toggles once instead of twice.
            RxView.clicks(itemView)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        // The position comes from the tag written in setItemData, so it is
                        // whatever position this holder was last bound to.
                        val position = itemView.tag as Int
                        val process = mProcessList[position]
                        process.isSelected = !process.isSelected
                        notifyItemChanged(position)
                    }
        }

        fun setItemData(position: Int) {
            val process = mProcessList.get(position)
            val name = itemView.findViewById<TextView>(R.id.stock_task_filter_process_item_name)
            name.text = process.name
            itemView.isSelected = process.isSelected == true
            itemView.tag = position
        }
    }
}
