/*
 * Shows a grid or list of image thumbnails for a job booking detail. It keeps its own copy of the
 * image beans, and each holder loads its bean's thumbnail URL with Picasso or falls back to a
 * placeholder.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.jaltero.modules.inventory.entities.ImageBean
import com.jaltero.newcorepro.R
import com.jaltero.util.ImageUtil
import com.squareup.picasso.Picasso

class InventroyJobBookingDetailIconsAdapter(val context: Context) :RecyclerView.Adapter<InventroyJobBookingDetailIconsAdapter.IconViewHolder>() {
    private val dataList : MutableList<ImageBean> = mutableListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        return IconViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
          holder.update(position)
    }
 /**
  * Replaces the contents with a copy of the given list and redraws every row.
  */
 fun setData(list: List<ImageBean>) {
     dataList.clear()
     dataList.addAll(list)
     notifyDataSetChanged()
 }
    inner class IconViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.inventory_jobbooking_icons_item,parent,false)){
        fun update(position: Int) {
             val info = dataList.get(position)
            // TextUtils.isEmpty treats both a null and an empty URL as missing.
            if (info == null || TextUtils.isEmpty(info.url)){
                // Cancels any load still running for this recycled view, so an earlier row's image
                // cannot replace the placeholder.
                Picasso.with(context).cancelRequest(itemView.findViewById<ImageView> (R.id.ivIcon))
                itemView.findViewById<ImageView> (R.id.ivIcon).setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)
            }else{
                // Loads the thumbnail form of the URL, not the full image, and shows the
                // placeholder until it arrives.
                Picasso.with(context)
                        .load(ImageUtil.getQiniuThumbnail(info.url))
                        .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                        .into(itemView.findViewById<ImageView> (R.id.ivIcon))
            }
        }


    }
}
