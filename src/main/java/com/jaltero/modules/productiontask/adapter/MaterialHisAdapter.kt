/*
 * Shows a production order's material-use records page by page: setData appends each page to
 * dataList and clear empties it before a reload. Binding fills each row from its bean and wires
 * two callbacks. A row tap hands the bean's records to the item listener, and the delete button
 * hands the bean with its position to the delete listener. Both listeners stay null, so taps do
 * nothing, until they are set.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.formatRelativeTime
import com.jaltero.modules.productiontask.entities.MaterialHistoryBean
import com.jaltero.modules.productiontask.entities.Record
import com.jaltero.newcorepro.R

/** A production order's material uses: who, when, how many materials; a tap shows them, the delete button deletes the use. */
class MaterialHisAdapter(val context: Context) : RecyclerView.Adapter<MaterialHisAdapter.ItemViewHolder>() {
    private val dataList = mutableListOf<MaterialHistoryBean>()
    private var deleteListener: ((MaterialHistoryBean, Int) -> Unit)? = null
    private var itemClickListener: ((List<Record>) -> Unit)? = null

    fun clear() {
        dataList.clear()
        notifyDataSetChanged()
    }

    /** Adds a page to those shown. */
    fun setData(data: List<MaterialHistoryBean>) {
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    fun setOnDeleteListener(listener: (MaterialHistoryBean, Int) -> Unit) {
        deleteListener = listener
    }

    fun setOnItemClickListener(listener: (List<Record>) -> Unit) {
        itemClickListener = listener
    }

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(parent)

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList[position]
        holder.itemView.findViewById<TextView>(R.id.tvStaffName).text = bean.staffName
        // The time is divided by 1000 with integer division before formatting, e.g. 5999 -> 5; a
        // null createTime becomes 0.
        holder.itemView.findViewById<TextView>(R.id.tvDate).text = formatRelativeTime((bean.createTime ?: 0L) / 1000)
        // Counts the bean's records, e.g. three records -> "3种物料".
        holder.itemView.findViewById<TextView>(R.id.tvCount).text = "${bean.records.size}种物料"
        holder.itemView.setOnClickListener { itemClickListener?.invoke(bean.records) }
        // The delete listener gets the position from this bind along with the bean, so the screen
        // can drop that row from its list.
        holder.itemView.findViewById<TextView>(R.id.tvDelete).setOnClickListener { deleteListener?.invoke(bean, position) }
    }

    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.material_history_item, parent, false))
}
