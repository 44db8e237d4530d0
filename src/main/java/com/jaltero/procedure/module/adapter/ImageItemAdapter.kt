/*
 * Shows a row of image thumbnails. Each cell is a plain ImageView built in code, with no layout
 * file, and its url is loaded through setImage.
 */
package com.jaltero.procedure.module.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.jaltero.bean.ImageItem
import com.jaltero.ncbase.utils.dp2Px
import com.minovia.nccomponents.image.setImage

/** A row of image thumbnails (64dp squares). */
class ImageItemAdapter(private val context: Context) : RecyclerView.Adapter<ImageItemAdapter.ImageHolder>() {
    private val images = ArrayList<ImageItem>()

    /**
     * Clears the old images before adding the new ones, so each call replaces the whole set.
     */
    fun setAll(list: List<ImageItem>) {
        images.clear()
        images.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view = ImageView(context)
        // The 64dp size is converted to pixels for the context's screen density.
        view.layoutParams = ViewGroup.LayoutParams(64.dp2Px(context), 64.dp2Px(context))
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(view)
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        (holder.itemView as ImageView).setImage(images[position].url)
    }

    class ImageHolder(view: ImageView) : RecyclerView.ViewHolder(view)
}
