/*
 * Shows statistic items as tiles with an icon and a name. Icons with a URL are loaded through
 * Picasso with a placeholder. Blank icons get the placeholder directly. Each holder reports taps,
 * with its item and position, to an optional listener. Repeat taps within a second are throttled.
 * addAll appends and redraws, and clear empties without redrawing.
 */
package com.jaltero.modules.dashboard.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.StatisticItem
import com.jaltero.modules.OnAdapterItemClickListener
import com.jaltero.newcorepro.R
import com.squareup.picasso.Picasso
import java.util.concurrent.TimeUnit

class StatisticAdapter(private val context: Context) : RecyclerView.Adapter<StatisticAdapter.StatisticViewHolder>() {

    private val listData = ArrayList<StatisticItem>()

    /**
     * The contravariant type lets a listener for any supertype of StatisticItem be set. While this
     * is null, taps are dropped.
     */
    private var itemClickListener: OnAdapterItemClickListener<in StatisticItem>? = null

    fun addAll(items: List<StatisticItem>) {
        listData.addAll(items)
        notifyDataSetChanged()
    }

    fun clear() {
        // This does not notify, so the change shows at the next addAll.
        listData.clear()
    }

    fun setOnAdapterIttemClickListener(l: OnAdapterItemClickListener<in StatisticItem>) {
        itemClickListener = l
    }

    override fun onBindViewHolder(holder: StatisticViewHolder, position: Int) {
        holder.update(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatisticViewHolder {
        return StatisticViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    inner class StatisticViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_statistics, parent, false)) {

        var itemValue: StatisticItem? = null
        /**
         * This holds the position from the last bind. It is not looked up again when the tap
         * happens.
         */
        var itemPosition: Int? = null

        init {
            // Ignore repeated taps within one second
            RxView.clicks(itemView).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                itemClickListener?.onItemClick(itemValue!!, itemPosition!!)
            }
        }

        fun update(position: Int) {
            itemPosition = position
            itemValue = listData[position]
            // Cancelling first stops an earlier Picasso load from a recycled holder from replacing
            // the placeholder when it finishes.
            if (itemValue!!.icon.isNullOrBlank()) {
                Picasso.with(context).cancelRequest(itemView.findViewById<ImageView>(R.id.item_image))
                itemView.findViewById<ImageView>(R.id.item_image).setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)
            } else {
                // Picasso shows the placeholder while loading and replaces any earlier request
                // into the same ImageView.
                Picasso.with(context).load(itemValue!!.icon)
                        .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                        .into(itemView.findViewById<ImageView>(R.id.item_image))
            }
            itemView.findViewById<TextView>(R.id.item_text).text = itemValue!!.name
        }
    }
}
