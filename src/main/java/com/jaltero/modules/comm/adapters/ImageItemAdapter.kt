/*
 * Shows a grid or list of image thumbnails from an internal list of ImageItem, which setAll
 * replaces, addAll extends and clear empties, each followed by a full notifyDataSetChanged redraw.
 * The view holder reads the item at its bound position and chooses one of three displays: a fixed
 * PDF icon for PDF items, a Picasso load of the item URL with a small placeholder, or just that
 * placeholder when the URL is null or blank.
 */
package com.jaltero.modules.comm.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jaltero.IMAGE_TYPE_PDF
import com.jaltero.bean.ImageItem
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.newcorepro.R
import com.squareup.picasso.Picasso

class ImageItemAdapter(private val context: Context) : RecyclerView.Adapter<ImageItemAdapter.ImageItemViewHolder>() {
    /**
     * Backing list for getItemCount and binding; only the three public methods change it.
     */
    private val imageList: ArrayList<ImageItem> = ArrayList()

    /**
     * Null and empty input both leave the adapter empty, yet the redraw still runs, so old rows
     * disappear; e.g. setAll(null) after three items gives a count of 0.
     */
    fun setAll(list: List<ImageItem>?) {
        imageList.clear()
        if (list != null && !list.isEmpty()) {
            imageList.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Appends after existing items; with null or empty input the count is unchanged, but a redraw
     * still happens.
     */
    fun addAll(list: List<ImageItem>?) {
        if (list != null && !list.isEmpty()) {
            imageList.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Notifies the RecyclerView, so the rows are removed from the screen at once.
     */
    fun clear() {
        imageList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageItemAdapter.ImageItemViewHolder {
        return ImageItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ImageItemAdapter.ImageItemViewHolder, position: Int) {
        holder.update(position)
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    inner class ImageItemViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false)) {
        /**
         * Records the position last passed to update.
         */
        private var itemPosition: Int = 0

        init {
            val clickView = itemView.findViewById<View>(R.id.image_view)
            DelayClick(clickView).onClick { }
        }

        fun update(position: Int) {
            this.itemPosition = position
            val item = imageList[position]
            if (item.type == IMAGE_TYPE_PDF) {
                val view = itemView.findViewById<View>(R.id.image_view) as ImageView
                // Cancelling matters for recycled views: a Picasso load started for an earlier
                // item could otherwise finish later and replace the PDF icon.
                Picasso.with(context).cancelRequest(view)
                view.setImageResource(R.mipmap.ic_pdf)
            } else {
                if (!item.url.isNullOrBlank()) {
                    Picasso.with(context)
                            .load(item.url)
                            .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                            .into(itemView.findViewById<View>(R.id.image_view) as ImageView)
                } else {
                    val view = itemView.findViewById<View>(R.id.image_view) as ImageView
                    // Same cancellation as the PDF branch, so a stale load cannot overwrite the
                    // placeholder.
                    Picasso.with(context).cancelRequest(view)
                    view.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)

                }
            }
        }
    }
}
