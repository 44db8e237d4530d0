/*
 * Shows serial-number records in a RecyclerView, one row per SnRecordsBean. setData swaps in a new
 * list and a page flag, onBindViewHolder hands the position to the holder's upDate, and upDate
 * fills in the serial text. For records that need quality checking, it also shows a colored status
 * label.
 */
package com.jaltero.procedure.module.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.procedure.R
import com.jaltero.modules.procedure.entities.SnRecordsBean

class SnRecordAdapter(val context: Context) : RecyclerView.Adapter<SnRecordAdapter.SnRecordViewHolder>() {
    private var datalist = listOf<SnRecordsBean>()
    private var isQualifiedPage: Boolean = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SnRecordViewHolder(parent)


    override fun getItemCount() = datalist.size

    override fun onBindViewHolder(holder: SnRecordViewHolder, position: Int) {
        holder.upDate(position)
    }

    /**
     * This does not notify the RecyclerView, so the caller must refresh it after swapping the
     * list. isQualifiedPage defaults to true when omitted.
     */
    fun setData(datalist: List<SnRecordsBean>, isQualifiedPage: Boolean = true) {
        this.datalist = datalist
        this.isQualifiedPage = isQualifiedPage
    }

    /**
     * Declared inner so it can reach the adapter's context and current datalist.
     */
    inner class SnRecordViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(context).inflate(
            R.layout.item_snrecord,
            parent,
            false
        )
    ) {
        /**
         * Reads datalist at bind time, so it always reflects the list last passed to setData.
         */
        fun upDate(position: Int) {
            val item = datalist[position]
            itemView.findViewById<TextView>(R.id.tvSnCode).text = item.sn
            // Only needQc == 1 shows the status label. Every other value sets it to GONE, so a
            // recycled row never keeps a label from an earlier record.
            if (item.needQc == 1) {
                itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                // Status 0 is drawn green, while 1, 2 and 3 are drawn red, each with its own
                // label. Any other code leaves the label visible but empty.
                when (item.status) {
                    0 -> {
                        itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#52C41B"))
                        itemView.findViewById<TextView>(R.id.tvStatus).text = "合格"
                    }
                    1 -> {
                        itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#FF001F"))
                        itemView.findViewById<TextView>(R.id.tvStatus).text = "返修"
                    }
                    2 -> {
                        itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#FF001F"))
                        itemView.findViewById<TextView>(R.id.tvStatus).text = "次品"
                    }
                    3 -> {
                        itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#FF001F"))
                        itemView.findViewById<TextView>(R.id.tvStatus).text = "让步接收"
                    }
                    else -> {
                        itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#FF001F"))
                        itemView.findViewById<TextView>(R.id.tvStatus).text = ""
                    }
                }

            } else {
                itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
            }
        }
    }
}
