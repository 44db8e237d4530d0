/*
 * Lists materials as rows that the user picks from. A tap on a row ticks or unticks it, and the
 * row's number field sets the quantity asked for. Both values are written straight into the row's
 * CustomProductionInfo, so `selectedData` reads them without any copy step. Binding goes through
 * `onBindViewHolder` to `ItemViewHolder.update`, which redraws the row from its item and rewires
 * its listeners each time a recycled view is reused.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.formatAttributes
import com.jaltero.modules.productiontask.entities.CustomProductionInfo
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout

/**
 * Materials to pick: a tap ticks or unticks a row, its number field sets the quantity asked for.
 */
class UserMaterialAdapter(val context: Context) : RecyclerView.Adapter<UserMaterialAdapter.ItemViewHolder>() {

    var dataList = mutableListOf<CustomProductionInfo>()

    /** Setting it appends the rows (a later page); clear drops them all. */
    var data: List<CustomProductionInfo>
        get() = dataList
        set(value) {
            // Nothing is replaced or checked here, so assigning the same page twice lists its rows
            // twice.
            dataList.addAll(value)
            notifyDataSetChanged()
        }

    /** The ticked rows, with their quantities. */
    val selectedData: List<CustomProductionInfo>
        get() = dataList.filter { it.isChecked }

    fun clear() {
        dataList.clear()
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.user_material_item, parent, false)) {

        fun update(item: CustomProductionInfo) {
            val info = item.sourceData
            itemView.findViewById<TextView>(R.id.tvMaterialName).text = "${info.code ?: ""} ${info.name ?: ""}"
            itemView.findViewById<TextView>(R.id.tvAttrs).text = formatAttributes(info.customAttributeList)
            itemView.findViewById<TextView>(R.id.tvUnit).text = info.unit
            // INVISIBLE rather than GONE keeps the icon's space, so a row does not shift when it
            // is ticked.
            itemView.findViewById<ImageView>(R.id.ivCheck).visibility = if (item.isChecked) View.VISIBLE else View.INVISIBLE
            itemView.setOnClickListener {
                // The flag lives on the model, not the view. Redrawing just this row runs `update`
                // again, so the icon follows the flag.
                item.isChecked = !item.isChecked
                notifyItemChanged(adapterPosition)
            }
            val number = itemView.findViewById<NumberLayout>(R.id.nlQuantity)
            // A recycled row still carries the listener of the item it showed before. That
            // listener is dropped before `setNumber`, in case setting the number reports a change
            // into the old item.
            number.removeNuberChangedLisener()
            number.setNumber(item.quantity)
            // Edits from here on change only this item's quantity.
            number.setOnNumberChangedListener { item.quantity = it }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(parent)

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.update(dataList[position])
    }
}
