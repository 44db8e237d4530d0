/*
 * Renders bill rows from poly task beans. Each row shows the item's attributes, the warehouse, the
 * quantity, the code and name, and a batch number when one exists. The rows read from a list that
 * setData assigns.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaltero.AppConstants
import com.jaltero.modules.inventory.entities.PolyTaskBean
import com.jaltero.newcorepro.R


class MaterailPolyBillAdapter(val context: Context): RecyclerView.Adapter<MaterailPolyBillAdapter.ViewHolder>()  {
    var dataList: List<PolyTaskBean> = listOf()
    var isScanType = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.update(position)
    }

    /**
     * Only swaps the list reference and does not notify, so the caller must call a notify method
     * for the change to show.
     */
    fun setData(taskBean: List<PolyTaskBean>) {
        this.dataList =taskBean
    }

    inner class ViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.billorder_item, parent,false)){

        fun update(position: Int) {
            val info  = dataList[position]
            val orderBean = info.polyTask
            val attributes = orderBean?.item?.attributes
            // Rows with no formatted attributes hide the attribute line, so they take no extra
            // space.
            val attrs = AppConstants.formatAttributes(attributes)

            if (TextUtils.isEmpty(attrs)){
                itemView.findViewById<TextView>(R.id.tvArrt).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.tvArrt).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvArrt).text = attrs
            }


            itemView.findViewById<TextView>(R.id.billwarehouseName).text = info.qualifiedWarehouse?.name
            // When orderBean is null, the safe call gives null, and toString shows it as the text
            // "null".
            itemView.findViewById<TextView>(R.id.productionCount).text = orderBean?.quantity.toString()
            itemView.findViewById<TextView>(R.id.productionNum).text = orderBean?.item?.code
            itemView.findViewById<TextView>(R.id.tvproductionName).text= orderBean?.item?.name
            // Both branches set visibility because holders are recycled, so a row without a batch
            // must hide the number a previous row showed.
            if (info?.batchItem != null) {
                itemView.findViewById<TextView>(R.id.billBatchNum).text = info.batchItem?.stockBatchItem?.number
                itemView.findViewById<TextView>(R.id.billBatchNum).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.billBatchNum).visibility = View.GONE
            }
        }
    }
}
