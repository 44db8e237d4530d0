/*
 * Shows MachineItem rows as a flat list that setData fills and redraws, using the same row layout
 * and selection rule as MachineAdapter. Clicks are reported through MachineAdapter's listener
 * interface, so one handler can serve both adapters. Each holder keeps the item it last bound so a
 * throttled tap reports that item.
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
import java.util.concurrent.TimeUnit

class MachineResultAdapter(val context : Context) :
        RecyclerView.Adapter<MachineResultAdapter.ResultViewHolder>() {
    private val listData = ArrayList<MachineItem>()
    var listener : MachineAdapter.OnAdapterItemActionListener? = null
    /**
     * Read only during binding, so a change needs a redraw before rows show it.
     */
    var selectMachineId : Long? = null

    /**
     * Null input leaves the list unchanged; an empty list clears it and redraws.
     */
    fun setData(list: List<MachineItem>?) {
        if (list == null) {
            return
        }
        listData.clear()
        listData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        return ResultViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        holder.update(position)
    }

    inner class ResultViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.title_text_view, parent, false)) {
        private var itemValue : MachineItem? = null

        init {
            // Only the first tap in each one-second window reaches the listener; taps before any
            // bind are dropped because itemValue is still null.
            RxView.clicks(itemView).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                itemValue?.let { listener?.onItemClick(it) }
            }
        }

        fun update(position : Int) {
            // The position comes from RecyclerView and must be below getItemCount, which is
            // listData.size.
            itemValue = listData[position]
            val view = itemView.findViewById<View>(R.id.title_text) as TextView
            view.text = listData[position].name

            itemView.findViewById<View>(R.id.title_text).isSelected = if (selectMachineId != null) {
                // The non-null assertion holds because itemValue was assigned from the list just
                // above.
                selectMachineId == itemValue!!.id
            } else {
                false
            }
        }
    }


}
