/*
 * Shows a single-choice list of groups, ticks the selected one and reports taps through
 * onSelectListener. The selection is held only as selectGroupId and compared with each Group.id
 * when a row binds, so every change redraws all rows through notifyDataSetChanged. getSelectGroup
 * maps the stored id back to a Group in the current data.
 */
package com.jaltero.modules.comm.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Group
import com.jaltero.newcorepro.R
import java.util.concurrent.TimeUnit

class BillGroupAdapter(val context: Context) : RecyclerView.Adapter<BillGroupAdapter.BillGroupViewHolder>() {
    private val listData = ArrayList<Group>()
    /**
     * Starts at 0L, so a group whose id is 0 shows as selected until resetSelect or a tap changes
     * it. A value of null means nothing is selected.
     */
    var selectGroupId: Long? = 0L

    var onSelectListener: ((Group) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillGroupViewHolder {
        return BillGroupViewHolder(parent)
    }

    fun setData(list: List<Group>) {
        listData.clear()
        listData.addAll(list)
        notifyDataSetChanged()
    }

    fun resetSelect() {
        selectGroupId = null
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: BillGroupViewHolder, position: Int) {
        holder.update(position)
    }

    inner class BillGroupViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_selection_info, parent, false)) {
        /**
         * Updated on every bind so that the click subscription, created once in init, reads the
         * row currently shown rather than the one the holder was first built for.
         */
        var itemPosition = 0

        init {
            // Ignore repeated taps within one second
            RxView.clicks(itemView)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        val item = listData[itemPosition]
                        selectGroupId = item.id
                        notifyDataSetChanged()
                        onSelectListener?.invoke(item)
                    }
        }

        fun update(position: Int) {
            itemPosition = position
            val group = listData[position]
            itemView.findViewById<TextView>(R.id.item_title).text = group.groupName
            // For example, with selectGroupId set to 5 only the row whose id is 5 is marked
            // selected and ticked; with null, every tick is hidden.
            if (selectGroupId != null && selectGroupId == group.id) {
                itemView.isSelected = true
                itemView.findViewById<ImageView>(R.id.item_tick).visibility = View.VISIBLE
            } else {
                itemView.isSelected = false
                itemView.findViewById<ImageView>(R.id.item_tick).visibility = View.GONE
            }
        }
    }

    /**
     * Linear search over listData. It returns null when nothing is selected or when the selected
     * id is no longer in the data, for example after setData.
     */
    fun getSelectGroup(): Group? {
        if (selectGroupId != null) {
            listData.forEach {
                if (it.id == selectGroupId) {
                    return it
                }
            }
        }
        return null
    }

}
