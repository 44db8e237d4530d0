/*
 * Shows a single-select list of procedure items, keeping the selection in each ItemBean's
 * isSelected flag. Clicks are throttled to one per second. Tapping the selected item clears it and
 * leaves nothing selected. Tapping any other item selects it and clears all the rest. After each
 * tap the listener gets the tapped item and the whole list is redrawn.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.modules.productiontask.entities.ItemBean
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.procedure_selector_item.view.*

import java.util.concurrent.TimeUnit

class ProcedureSelectorAdapter(val context: Context) : RecyclerView.Adapter<ProcedureSelectorAdapter.ItemViewHolder>() {

    private var dataList = emptyList<ItemBean>()
    private var selectedItem: ItemBean? = null
    interface OnItemClickListener {
        fun onClick(item: ItemBean)
    }

    private lateinit var listener: OnItemClickListener

    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.procedure_selector_item, parent, false)) {
        /**
         * Overwritten on every bind, so it always refers to the item currently shown by this
         * holder.
         */
        private lateinit var itemBean: ItemBean

        init {
            RxView.clicks(itemView.tvProcedureName)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        // The tag is null before the first bind, and the size check ignores a
                        // position left over from a longer list.
                        if (itemView.tvProcedureName.tag != null) {
                            val tag = itemView.tvProcedureName.tag as Int
                            if (dataList.size > tag) {
                                val it = dataList[tag]
                                // With items 0 to 2 and item 1 selected, tapping 2 makes the loop
                                // set 0 and 1 false and 2 true. Tapping 2 again clears only its
                                // own flag.
                                if (it.isSelected) {
                                    it.isSelected = false
                                } else {
                                    dataList.forEachIndexed { index, itemBean ->
                                        itemBean.isSelected = index == tag
                                    }
                                }
                                // The flag has already changed at this point, so the item's
                                // isSelected tells the listener whether this tap selected the item
                                // or cleared it.
                                listener.onClick(it)
                                notifyDataSetChanged()
                            }
                        }
                    }
        }

        fun update(position: Int) {
            itemBean = dataList[position]
            itemView.tvProcedureName.tag = position
            itemView.tvProcedureName.text = itemBean.name
            itemView.tvProcedureName.isSelected = itemBean.isSelected
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ProcedureSelectorAdapter.ItemViewHolder, position: Int) {
        holder.update(position)
    }

    fun setData(dataList : List<ItemBean>) {
        // The list is kept as given, so changes to isSelected are written into the caller's beans.
        this.dataList = dataList
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener : OnItemClickListener) {
        this@ProcedureSelectorAdapter.listener = listener
    }
}
