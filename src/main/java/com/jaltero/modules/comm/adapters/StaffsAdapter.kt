/*
 * Lists Staff rows on top of IndexSectionAdapter, giving it one index entry per staff member and
 * row holders to create and bind. A row shows the staff name and is selected only when its id
 * equals selectStaffId. Every tap on a bound row is passed to the listener, without the one-second
 * throttle the other adapters apply.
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
import com.jaltero.widgets.IndexSection.IndexSectionAdapter

class StaffsAdapter(context: Context) : IndexSectionAdapter<Staff, StaffsAdapter.StaffViewHolder>(context) {
    var selectStaffId: Long? = null
    var listener: OnAdapterItemActionListener? = null

    interface OnAdapterItemActionListener {
        fun onItemClick(value: Staff)
    }

    /**
     * A null list is skipped and the current rows stay; any other list, even empty, replaces them
     * through the inherited clear and addData.
     */
    fun setData(list: List<Staff>?) {
        if (list != null) {
            clear()
            addData(list)
        }
    }

    inner class StaffViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.title_text_view, parent, false)) {
        private var itemValue: Staff? = null

        init {
            // Each click emission calls the listener; taps before the first bind are dropped
            // because itemValue is null.
            RxView.clicks(itemView).subscribe {
                itemValue?.let { listener?.onItemClick(it) }
            }
        }

        fun update(value: Staff) {
            itemValue = value
            val view = itemView.findViewById<View>(R.id.title_text) as TextView
            view.text = value.name

            // With selectStaffId 7, only the staff row with id 7 is selected; with it null, none
            // are.
            itemView.findViewById<View>(R.id.title_text).isSelected = if (selectStaffId != null) {
                selectStaffId == value.id
            } else {
                false
            }
        }
    }

    override fun getIndexItem(v: Staff): IndexItem {
        val item = IndexItem()
        // A missing name becomes an empty string, so staff without names still get an index entry.
        item.name = v.name ?: ""
        item.value = v
        return item
    }

    override fun onCreateItemViewHolder(parent: ViewGroup): StaffViewHolder {
        return StaffViewHolder(parent)
    }

    override fun onBindItemViewHolder(holder: StaffViewHolder, data: Staff) {
        holder.update(data)
    }
}
