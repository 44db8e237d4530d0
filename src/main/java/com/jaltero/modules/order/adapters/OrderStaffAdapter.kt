/*
 * Shows staff names as a single-select list. A tap on a row stores that row's staff and id in the
 * adapter and rebinds every row. Binding highlights the row whose id equals selectStaffId and also
 * sets selectStaff to that row. A selection can be preset by assigning selectStaffId before
 * setData.
 */
package com.jaltero.modules.order.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Staff
import com.jaltero.newcorepro.R
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class OrderStaffAdapter(val context: Context):RecyclerView.Adapter<OrderStaffAdapter.OrderStaffViewHolder>() {
    private val listData = mutableListOf<Staff>()
    var selectStaff:Staff? = null
    /**
     * This id alone decides which row is highlighted, and binding a matching row fills
     * selectStaff, so callers may set only the id.
     */
    var selectStaffId:Long? = null

    fun setData(list:List<Staff>){
        listData.clear()
        listData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderStaffViewHolder {
        return OrderStaffViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return  listData.size
    }

    override fun onBindViewHolder(holder: OrderStaffViewHolder, position: Int) {
        holder.update(position)
    }

    inner class OrderStaffViewHolder(parent: ViewGroup):
            RecyclerView.ViewHolder(LayoutInflater
            .from(context).inflate(R.layout.single_select_view,parent,false)){
        private var itemValue:Staff? = null
        init {
            // throttleFirst passes the first tap and drops further taps on this row for one
            // second.
            RxView.clicks(itemView).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(Consumer {
                        // itemValue is whatever this recycled holder last bound, so the tap
                        // selects the row it currently shows.
                        selectStaff = itemValue
                        selectStaffId = itemValue?.id
                        notifyDataSetChanged()
                    })
        }

        fun update(position: Int){
            itemValue = listData[position]
            itemView.findViewById<TextView>(R.id.title_text).text = listData[position].name

            // While selectStaffId is null, no row is highlighted.
            if(selectStaffId != null && selectStaffId == itemValue!!.id){
                selectStaff = itemValue!!
                itemView.isSelected = true
            } else {
                itemView.isSelected = false
            }
        }
    }
}
