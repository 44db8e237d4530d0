/*
 * Adapter for a single-choice customer list whose first row is an "all" entry and whose other rows
 * map to listData shifted by one. selectCustomerId holds the choice: null selects the first row,
 * otherwise the row with the matching id is ticked. A click on any row stores that row's id,
 * rebinds the whole list so only one tick shows, and passes the row's item, or null for the first
 * row, to onItemClickListener.
 */
package com.jaltero.modules.order.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.CustomerItem
import com.jaltero.newcorepro.R
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.item_selection_info.view.*
import java.util.concurrent.TimeUnit

class ClientAdpater(val context: Context) : RecyclerView.Adapter<ClientAdpater.ClientViewHolder>() {

    private val listData = ArrayList<CustomerItem>()

    fun addAll(list: List<CustomerItem>) {
        // Appends rather than replaces, so rows from earlier calls stay in the list.
        listData += list
        notifyDataSetChanged()
    }

    fun clear() {
        listData.clear()
    }

    var onItemClickListener: ((CustomerItem?) -> Unit)? = null
    var selectCustomerId: Long? = null
    var allTitle = "全部客户"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientAdpater.ClientViewHolder {
        return ClientViewHolder(parent)
    }

    override fun getItemCount(): Int {
        // One extra for the "all" row at position 0; with 3 customers the count is 4.
        return listData.size + 1
    }

    override fun onBindViewHolder(holder: ClientAdpater.ClientViewHolder, position: Int) {
        holder.update(position)
    }

    inner class ClientViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_selection_info, parent, false)) {

        var itemValue: CustomerItem? = null

        init {
            // throttleFirst drops further clicks within one second of the first, so a double tap
            // fires only once.
            RxView.clicks(itemView).throttleFirst(1, TimeUnit.SECONDS).subscribe(Consumer<Any> {
                selectCustomerId = itemValue?.id
                notifyDataSetChanged()
                onItemClickListener?.invoke(itemValue)
            })
        }

        fun update(position: Int) {
            if (position == 0) {
                // A null itemValue marks the "all" row, so clicking it sets selectCustomerId back
                // to null.
                itemValue = null
                itemView.item_title.text = allTitle
                if (selectCustomerId == null) {
                    itemView.isSelected = true
                    itemView.item_tick.visibility = View.VISIBLE
                } else {
                    itemView.isSelected = false
                    itemView.item_tick.visibility = View.GONE
                }
            } else {
                // Position 1 shows listData[0], position 2 shows listData[1], and so on.
                itemValue = listData[position - 1]
                itemView.item_title.text = itemValue!!.name
                // Requires a non-null selection, so while "all" is chosen no customer row is
                // ticked.
                if (selectCustomerId != null && selectCustomerId == itemValue!!.id) {
                    itemView.isSelected = true
                    itemView.item_tick.visibility = View.VISIBLE
                } else {
                    itemView.isSelected = false
                    itemView.item_tick.visibility = View.GONE
                }
            }
        }
    }
}
