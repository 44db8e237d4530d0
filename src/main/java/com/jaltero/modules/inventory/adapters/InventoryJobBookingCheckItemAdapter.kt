/*
 * Lists job booking records as simple rows, each with an icon and the record's qcStandardName;
 * setData replaces the whole list and redraws every row.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaltero.modules.inventory.entities.JobBookingRecord
import com.jaltero.newcorepro.R

class InventoryJobBookingCheckItemAdapter(val context: Context) : RecyclerView.Adapter<InventoryJobBookingCheckItemAdapter.CheckItemViewHolder>() {

    private val dataList = mutableListOf<JobBookingRecord>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CheckItemViewHolder(parent)

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: CheckItemViewHolder, position: Int) {
        holder.update(position)
    }

    /**
     * Clears before adding, so the adapter mirrors only the latest list; an empty list shows no
     * rows.
     */
    fun setData(list: List<JobBookingRecord>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    inner class CheckItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_qc_text, parent, false)) {

        fun update(position: Int) {
            val record = dataList[position]
            // An executionType of 0 shows the check icon and any other value the unavailable icon;
            // both branches set the image, so a recycled row never keeps the previous icon.
            if (record.executionType != 0) {
                itemView.findViewById<ImageView>(R.id.item_icon).setImageResource(R.mipmap.ic_unavailable)
            } else {
                itemView.findViewById<ImageView>(R.id.item_icon).setImageResource(R.mipmap.ic_check_s)
            }
            val textView = itemView.findViewById<TextView>(R.id.item_text)
            textView.text = record.qcStandardName
        }

    }
}
