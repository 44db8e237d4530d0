/*
 * Lists MachineItem rows on top of IndexSectionAdapter, supplying getIndexItem for each item and
 * creating and binding row holders through the two item hooks. Each row shows the machine name and
 * is marked selected when its id equals selectMachineId. Row taps go through a one-second throttle
 * to the listener, whose interface MachineResultAdapter also uses.
 */
package com.jaltero.modules.comm.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.MachineItem
import com.jaltero.newcorepro.R
import com.jaltero.widgets.IndexSection.IndexSectionAdapter
import java.util.concurrent.TimeUnit

class MachineAdapter(context : Context) : IndexSectionAdapter<MachineItem, MachineAdapter.MachineViewHolder>(context) {
    /**
     * Changing this does not refresh rows by itself; it only takes effect when rows are next
     * bound.
     */
    var selectMachineId: Long? = null
    var listener : OnAdapterItemActionListener? = null

    interface OnAdapterItemActionListener {
        fun onItemClick(value : MachineItem)
    }

    /**
     * A null list is ignored and keeps the current data; an empty list clears it through the
     * inherited clear and addData.
     */
    fun setData(list: List<MachineItem>?) {
        if (list == null) {
            return
        }
        clear()
        addData(list)
    }

    inner class MachineViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.title_text_view, parent, false)) {
        var itemValue: MachineItem? = null

        init {
            // throttleFirst passes only the first tap of each one-second window; taps at 0 s, 0.4
            // s and 1.2 s deliver the first and third. Before the first bind, itemValue is null
            // and taps are dropped.
            RxView.clicks(itemView).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                itemValue?.let { listener?.onItemClick(it) }
            }
        }

        fun update(value: MachineItem) {
            itemValue = value
            val view = itemView.findViewById<View>(R.id.title_text) as TextView
            view.text = value.name

            // With selectMachineId 5, only the row whose id is 5 is selected; with it null, no row
            // is.
            itemView.findViewById<View>(R.id.title_text).isSelected = if (selectMachineId != null) {
                selectMachineId == value.id
            } else {
                false
            }
        }
    }

    override fun getIndexItem(v: MachineItem): IndexItem {
        val item = IndexItem()
        // The name must not be null, or this throws.
        item.name = v.name!!
        item.value = v
        return item
    }

    override fun onCreateItemViewHolder(parent: ViewGroup): MachineViewHolder {
        return MachineViewHolder(parent)
    }

    override fun onBindItemViewHolder(holder: MachineViewHolder, data: MachineItem) {
        holder.update(data)
    }

}
