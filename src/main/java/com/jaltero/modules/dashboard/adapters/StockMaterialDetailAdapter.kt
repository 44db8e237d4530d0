/*
 * Shows stock material entries, one row each with code, name and inventory cost. setData replaces
 * the rows and addData appends them, which is how the activity grows the list page by page. Both
 * ignore null and redraw after changing the list. clear empties without redrawing.
 */
package com.jaltero.modules.dashboard.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.modules.dashboard.entities.StockMaterialEntity
import com.jaltero.newcorepro.R

class StockMaterialDetailAdapter(val context: Context) :
        RecyclerView.Adapter<StockMaterialDetailAdapter.StockMaterialDetailAdapterViewHolder>() {

    private val mListData = mutableListOf<StockMaterialEntity>()

    /**
     * A null list keeps the current rows. An empty list clears them and redraws.
     */
    fun setData(list: List<StockMaterialEntity>?) {
        if (list == null) {
            return
        }
        mListData.clear()
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<StockMaterialEntity>?) {
        if (list == null) {
            return
        }
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * There is no notify here. In the activity it is followed by addData, which notifies.
     */
    fun clear() {
        mListData.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockMaterialDetailAdapterViewHolder {
        return StockMaterialDetailAdapterViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    override fun onBindViewHolder(holder: StockMaterialDetailAdapterViewHolder, position: Int) {
        holder.update(position)
    }


    inner class StockMaterialDetailAdapterViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.stock_material_detail_item, parent, false)) {

        /**
         * This is always assigned in update before it is read, since the holder only reads it
         * while binding.
         */
        private lateinit var itemValue: StockMaterialEntity

        fun update(position: Int) {
            itemValue = mListData[position]
            itemView.findViewById<TextView>(R.id.tvCode).text = itemValue.code
            itemView.findViewById<TextView>(R.id.tvName).text = itemValue.name
            // Char plus String resolves to the kotlin.text extension that returns a String, so the
            // fixed character ends up in front of the cost's toString().
            itemView.findViewById<TextView>(R.id.tvMoney).text = '\uFFE5' + itemValue.inventoryCost.toString()
        }
    }

}
