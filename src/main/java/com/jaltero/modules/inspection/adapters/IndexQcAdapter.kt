/*
 * Shows a list of Index entries in a RecyclerView, each row giving the pending quantity, the total
 * quantity after a slash and the name in full-width parentheses. addAll appends entries to the
 * backing list and redraws all rows. onBindViewHolder hands each position to the holder's update,
 * which stores that entry and fills the three text views. Each holder subscribes to clicks once
 * when it is created. It forwards the first tap in any one-second window to the listener, together
 * with the position and entry it last bound.
 */
package com.jaltero.modules.inspection.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Index
import com.jaltero.modules.OnAdapterItemClickListener
import com.jaltero.newcorepro.R

import java.util.concurrent.TimeUnit

class IndexQcAdapter(private val context: Context) : RecyclerView.Adapter<IndexQcAdapter.IndexInspectionViewHolder>() {
    //  相关检测属性
    private val inspections: ArrayList<Index> = ArrayList()

    //  相关事件
    private var itemClickListener: OnAdapterItemClickListener<in Index>? = null

    /**
     * Appends rather than replaces, so callers wanting a fresh list call clear first.
     */
    fun addAll(items: List<Index>) {
        inspections.addAll(items)
        notifyDataSetChanged()
    }

    fun clear() {
        inspections.clear()
    }

    fun setOnAdapterItemClickListener(l: OnAdapterItemClickListener<in Index>?) {
        itemClickListener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexInspectionViewHolder {
        return IndexInspectionViewHolder(parent)
    }

    override fun onBindViewHolder(holder: IndexInspectionViewHolder, position: Int) {
        holder.update(position)
    }

    override fun getItemCount(): Int = inspections.size


    inner class IndexInspectionViewHolder(parent: ViewGroup?) :
            RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_index_inspection, parent, false)) {

        private var itemValue: Index? = null
        private var itemPosition: Int? = null

        /**
         * The subscription is made once per holder, but holders are recycled, so the handler reads
         * itemPosition and itemValue at click time rather than capturing them here; taps at 0.0s
         * and 0.4s deliver one click.
         */
        init {
            //  设置相关Rx事件
            RxView.clicks(itemView)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        val position = itemPosition
                        val value = itemValue
                        // Both are null until the first update, so taps before binding are
                        // dropped.
                        if (position != null && value != null) {
                            // The listener is read on each click, so setting a new one also
                            // affects rows already on screen.
                            itemClickListener?.onItemClick(position, value)
                        }
                    }
        }

        fun update(position: Int) {
            //  初始化基本信息
            itemValue = inspections[position]
            itemPosition = position

            itemView.findViewById<TextView>(R.id.number_text).text = itemValue!!.pending_quantity.toString()
            // An entry with pending_quantity 3 and quantity 10 shows "3" and "/10".
            itemView.findViewById<TextView>(R.id.total_number_text).text = "/" + itemValue!!.quantity.toString()
            itemView.findViewById<TextView>(R.id.sub_name_text).text = "（" + itemValue!!.name + "）"
        }

    }

}
