/*
 * Shows tags in a RecyclerView and lets the user toggle each one, keeping the chosen tag ids in
 * selectedTags. setData swaps in the list, and binding a row writes the tag name, stores the row
 * position in the TextView's view tag and marks the row selected if its id is in selectedTags. A
 * click reads that stored position back, adds or removes the id, and redraws every row so the
 * selected look follows.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.Tag
import com.jaltero.newcorepro.R
import java.util.concurrent.TimeUnit

class TagAdapter(val context: Context) : RecyclerView.Adapter<TagAdapter.ItemViewHolder>() {

    private var dataList: ArrayList<Tag> = arrayListOf()
    /**
     * Holds tag ids rather than Tag objects, so selection is matched by id and callers can preset
     * or read it directly.
     */
    var selectedTags: ArrayList<Long> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.update(position)
    }

    fun setData(tags: ArrayList<Tag>) {
        // Keeps the caller's list object itself, so later changes to that list show up in this
        // adapter.
        this.dataList = tags
    }

    inner class ItemViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.production_order_tag_item, parent, false)) {

        private lateinit var tag: Tag

        fun update(position: Int) {
            tag = dataList[position]
            // The click handler is made once per holder, so it reads this stored position to learn
            // which row a recycled holder now shows.
            itemView.findViewById<TextView>(R.id.tagView).tag = position
            itemView.findViewById<TextView>(R.id.tagView).text = tag.name
            itemView.findViewById<TextView>(R.id.tagView).isSelected =
                    selectedTags.contains(tag.id)
        }

        init {
            // Toggle the tag's selection on click; the bound position is stored in the view's tag
            RxView.clicks(itemView.findViewById<TextView>(R.id.tagView)).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe { _ ->
                        if (itemView.findViewById<TextView>(R.id.tagView).tag != null) {
                            val index = itemView.findViewById<TextView>(R.id.tagView).tag as Int
                            // Skips a stored position that is out of range for the current list,
                            // for example after a shorter list was set.
                            if (dataList.size > index) {
                                val tag = dataList[index]
                                if (selectedTags.contains(tag.id)) {
                                    selectedTags.remove(tag.id)
                                } else {
                                    selectedTags.add(tag.id!!)
                                }
                                // Rebinds all rows so each row's isSelected matches the updated
                                // selectedTags.
                                notifyDataSetChanged()
                            }
                        }
                    }
        }
    }
}
