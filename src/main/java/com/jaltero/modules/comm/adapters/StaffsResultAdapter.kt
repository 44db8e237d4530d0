/*
 * Shows Staff rows as a flat list that setData fills and redraws, using the same row layout and
 * selection rule as StaffsAdapter. Taps are throttled to one per second and reported through
 * StaffsAdapter's listener interface, so one handler can serve both lists.
 */
package com.jaltero.modules.comm.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Staff
import com.jaltero.newcorepro.R
import java.util.concurrent.TimeUnit

class StaffsResultAdapter(val context: Context) : RecyclerView.Adapter<StaffsResultAdapter.ResultViewHolder>() {
    private val listData = ArrayList<Staff>()
    var listener: StaffsAdapter.OnAdapterItemActionListener? = null
    /**
     * Rows read this only when bound, so changing it needs a redraw.
     */
    var selectStaffId: Long? = null

    /**
     * Null input keeps the current list; an empty list clears it and redraws.
     */
    fun setData(list: List<Staff>?) {
        if (list == null) {
            return
        }
        listData.clear()
        listData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        return ResultViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        holder.update(position)
    }

    inner class ResultViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.title_text_view, parent, false)) {
        private var itemValue: Staff? = null

        init {
            // A tap is forwarded only if it is the first in its one-second window and the holder
            // has been bound.
            RxView.clicks(itemView).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                itemValue?.let { listener?.onItemClick(it) }
            }
        }

        fun update(position: Int) {
            itemValue = listData[position]
            val view = itemView.findViewById<View>(R.id.title_text) as TextView
            view.text = listData[position].name
            // Same result as the if/else form in the other adapters: a null selection or a
            // different id leaves the row unselected.
            itemView.findViewById<TextView>(R.id.title_text).isSelected = selectStaffId != null && selectStaffId == itemValue!!.id
        }
    }

}
