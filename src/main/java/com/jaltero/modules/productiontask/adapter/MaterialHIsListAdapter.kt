/*
 * Shows material records as rows with a name, optional attributes, a quantity and a confirmation
 * state. setData swaps in the list by reference and redraws all rows. Each bind reads the record
 * at that position and fills the row's views from it.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.AppConstants
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.productiontask.entities.Record
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil

class MaterialHIsListAdapter(val context: Context) : RecyclerView.Adapter<MaterialHIsListAdapter.ItemViewHolder>() {

    var dataList = listOf<Record>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.update(position)
    }

    fun setData(data: List<Record>) {
        dataList = data
        notifyDataSetChanged()
    }


    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.material_lists_item, parent, false)) {

        fun update(position: Int) {
            val record = dataList[position]
            itemView.findViewById<TextView>(R.id.tvMaterialName).text = record.item.name
            // When the formatted attributes are null or blank, the whole attribute row is hidden.
            // Otherwise its text is set and the row is made visible again, since a reused view may
            // have been hidden earlier.
            val attr = AppConstants.formatAttributes(record.item.attributes)
            if (attr.isNullOrBlank()) {
                itemView.findViewById<LinearLayout>(R.id.llAttrsLayout).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvAttris).text = attr
                itemView.findViewById<LinearLayout>(R.id.llAttrsLayout).visibility = View.VISIBLE
            }
            // The quantity is printed with the decimal length set in system configuration.
            itemView.findViewById<TextView>(R.id.tvQuantity).text = DataFormatUtil.formatDecimal(record.quantity, SystemConfigHelper.lengthOfQuantity)
            // State 0 shows the unconfirmed label and state 1 the confirmed label; any other value
            // leaves the text empty.
            itemView.findViewById<TextView>(R.id.tvStatus).text = when (record.state) {
                0 -> {
                    "未确认"
                }

                1 -> {
                    "已确认"
                }

                else -> ""
            }

        }

    }
}
