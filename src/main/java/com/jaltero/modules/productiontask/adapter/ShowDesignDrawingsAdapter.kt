/*
 * Shows CustomAttachInfo thumbnails followed by one trailing add cell that uses its own layout.
 * Because getItemCount adds one and getItemViewType marks the position equal to dataList.size as
 * TYPE_ADD, the add cell is always last and still appears when the list is empty. changeType
 * switches every row between a plain mode and a mode that shows checkboxes. Clicks go to
 * ShowItemClickListener, ShowCheckClickListener and AddClickConsumer, each built with its holder.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.modules.comm.views.ImageSelectorView
import com.jaltero.modules.productiontask.entities.CustomAttachInfo
import com.jaltero.newcorepro.R
import com.jaltero.util.ImageUtil
import com.squareup.picasso.Picasso

import java.util.concurrent.TimeUnit

class ShowDesignDrawingsAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_ADD = 1
    }

    /**
     * The view-type constants are reused as the display mode: TYPE_IMAGE hides the checkboxes, and
     * any other value shows them.
     */
    private var currentType = TYPE_IMAGE

    var dataList: List<CustomAttachInfo> = emptyList()

    val selectedImages = mutableListOf<ImageSelectorView.ImageInfoItem>()

    lateinit var listener: OnItemClickListener

    interface OnItemClickListener {
        fun onItemClick(position: Int)

        fun onCheckStatusChange(isSelectedAll: Boolean)

        fun addNewPic()
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageUrl: String? = null

        init {
            this.itemView.setOnClickListener(ShowItemClickListener(this))
            this.itemView.findViewById<CheckBox>(R.id.checkBox).setOnClickListener(ShowCheckClickListener(this))
        }

        fun update(position: Int) {

            val itemData = dataList[position]
            itemView.tag = position
            // Views are recycled, so the position tag and the checked state are set again from the
            // data on every bind.
            itemView.findViewById<CheckBox>(R.id.checkBox).tag = position
            itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = itemData.isSelected

            if (currentType == TYPE_IMAGE) {
                itemView.findViewById<CheckBox>(R.id.checkBox).visibility = View.GONE
            } else {
                itemView.findViewById<CheckBox>(R.id.checkBox).visibility = View.VISIBLE
            }

            itemView.findViewById<TextView>(R.id.tvProcedureVisibility).visibility = View.GONE

            val type = itemData.soreData.type
            val url = itemData.soreData.url

            if (type == "application/pdf") {
                Picasso.with(context).cancelRequest(itemView.findViewById<ImageView>(R.id.itemImage))
                itemView.findViewById<ImageView>(R.id.itemImage).setImageResource(R.drawable.ic_pdf)
            } else {
                imageUrl = url
                Picasso.with(context)
                        .load(ImageUtil.formatQiniuThumbnail(imageUrl, 80, 80))
                        .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                        .into(itemView.findViewById<View>(R.id.itemImage) as ImageView)
            }
        }
    }

    inner class AddItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // Only the first click in each one-second window reaches AddClickConsumer; taps at
            // 0.0s, 0.4s and 1.2s let through 0.0s and 1.2s.
            RxView.clicks(this.itemView).throttleFirst(1, TimeUnit.SECONDS).subscribe(AddClickConsumer(this))
        }

        fun update(position: Int) {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_IMAGE) {
            ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.production_task_design_drawing_item, parent, false))
        } else {
            AddItemViewHolder(LayoutInflater.from(context).inflate(R.layout.production_task_add_design_drawing_item, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // One extra slot for the add cell: 3 attachments give 4 items, and an empty list gives 1.
        return dataList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Each cast matches because onCreateViewHolder chose the holder class from this same view
        // type.
        if (getItemViewType(position) == TYPE_IMAGE) {
            (holder as ItemViewHolder).update(position)
        } else {
            (holder as AddItemViewHolder).update(position)
        }
    }


    override fun getItemViewType(position: Int): Int {
        // With 3 attachments, positions 0 to 2 are images and position 3 is the add cell.
        return if (position == dataList.size) {
            TYPE_ADD
        } else {
            TYPE_IMAGE
        }
    }

    fun setData(image: List<CustomAttachInfo>) {
        dataList = image
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * A full refresh makes every visible row rebind and pick up the new checkbox visibility.
     */
    fun changeType(type: Int) {
        this.currentType = type

        notifyDataSetChanged()
    }
}
