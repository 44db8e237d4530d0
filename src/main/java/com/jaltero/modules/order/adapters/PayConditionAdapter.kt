/*
 * Shows payment conditions as a single-select list, with a tick image on the chosen row. setData
 * replaces the rows and, when selectOriginId is set, makes the item with that id the current
 * selectItem. Taps set selectItem to the tapped row and rebind all rows. Binding compares each row
 * with selectItem to choose between the selected look and the cleared look.
 */
package com.jaltero.modules.order.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.PayConditionItem
import com.jaltero.newcorepro.R
import io.reactivex.functions.Consumer

class PayConditionAdapter(val context: Context):RecyclerView.Adapter<PayConditionAdapter.PayConditionViewHolder>() {
    private val listData = mutableListOf<PayConditionItem>()
    var selectItem:PayConditionItem? = null
    var selectOriginId:Long? = null

    fun setData(list:List<PayConditionItem>?) {
        // A null or empty list returns at once. The old rows and selection stay, so this method
        // cannot clear the list.
        if(list == null || list.isEmpty()) return
        listData.clear()
        listData.addAll(list)
        if (selectOriginId != null) {
            // If several items share the id, the last one wins. If none matches, selectItem keeps
            // its earlier value.
            for (item in listData) {
                if (item.id == selectOriginId) {
                    selectItem = item
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayConditionViewHolder {
        return PayConditionViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return  listData.size
    }

    override fun onBindViewHolder(holder: PayConditionViewHolder, position: Int) {
        holder.update(position)
    }

    inner class PayConditionViewHolder(parent: ViewGroup?):
        RecyclerView.ViewHolder(LayoutInflater
            .from(context).inflate(R.layout.item_selection_info,parent,false)){
        private var itemValue:PayConditionItem? = null
        init {
            // Every tap is handled, with no throttling, and each one triggers a full rebind.
            RxView.clicks(itemView).subscribe(Consumer {
                selectItem = itemValue
                notifyDataSetChanged()
            })
        }

        fun update(position: Int){
            itemValue = listData[position]
            itemView.findViewById<TextView>(R.id.item_title).text = itemValue?.name

            // The == here calls equals, so whether a row counts as selected depends on how
            // PayConditionItem defines equality.
            if(selectItem != null && itemValue == selectItem){
                itemView.isSelected = true
                itemView.findViewById<ImageView>(R.id.item_tick).setImageResource(com.jaltero.inventory.R.mipmap.ic_blue_done)

            } else {
                itemView.isSelected = false
                // A transparent colour hides the tick but keeps the ImageView's space, so row
                // layout does not shift.
                itemView.findViewById<ImageView>(R.id.item_tick).setImageResource(android.R.color.transparent)
            }
        }
    }
}
