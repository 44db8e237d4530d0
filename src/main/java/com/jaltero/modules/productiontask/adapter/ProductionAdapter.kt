/*
 * Binds a list of Production records into RecyclerView rows that show an optional thumbnail, an
 * attribute line, a quantity with unit, and the item code and name. Callers hand over a list
 * through setData, which replaces the held reference and redraws every row. onBindViewHolder then
 * passes each position to the holder's update, which reads that same list. Whether the image is
 * shown follows the global SystemConfigHelper.showImageUrl flag, read again at each bind.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.bean.Production
import com.jaltero.formatAttributesNew
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.util.ImageUtil
import com.squareup.picasso.Picasso

class ProductionAdapter(val context: Context) : RecyclerView.Adapter<ProductionAdapter.ItemViewHolder>() {
    /**
     * The count comes from dataList, so it changes only when setData swaps in a new list.
     */
    override fun getItemCount() = dataList.size
    private var dataList = listOf<Production>()

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.update(position)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(parent)
    /**
     * Keeps the caller's list reference as given, and notifyDataSetChanged forces a full rebind
     * because no per-item difference is worked out.
     */
    fun setData(data: List<Production>) {
        dataList = data
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.production_order_production_item, parent, false)
    ) {
        fun update(position: Int) {
            val production = dataList[position]
            if (SystemConfigHelper.showImageUrl) {
                itemView.findViewById<ImageView>(R.id.ivProductionIcon).visibility = View.VISIBLE
                // A thumbnail is requested only when the item has a non-empty image URL; a null
                // item, a null URL and an empty URL all fall through to the placeholder branch.
                if (production.item?.imageUrl != null && production.item?.imageUrl!!.isNotEmpty()) {
                    val showUrl = ImageUtil.getQiniuThumbnail(production.item!!.imageUrl!!)
                    Picasso.with(context).load(showUrl)
                            .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                            .into(itemView.findViewById<ImageView>(R.id.ivProductionIcon))
                } else {
                    // Rows are recycled, so any load still pending for this ImageView is cancelled
                    // before the placeholder is set; otherwise a slow earlier request could later
                    // paint another row's image here.
                    Picasso.with(context).cancelRequest(itemView.findViewById<ImageView>(R.id.ivProductionIcon))
                    itemView.findViewById<ImageView>(R.id.ivProductionIcon).setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.ivProductionIcon).visibility = View.GONE
            }
            val attributesString = formatAttributesNew(context, production.item?.attributes)
            // An empty attribute string hides the line entirely instead of leaving a blank gap in
            // the row.
            if (attributesString.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.tvAttributes).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvAttributes).text = attributesString
            } else {
                itemView.findViewById<TextView>(R.id.tvAttributes).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.tvProductionCount).text = production.quantity?.toString() + production.item?.unit
            itemView.findViewById<TextView>(R.id.prodctionCode).text = production.item?.code + " | " + production.item?.name
        }
    }
}
