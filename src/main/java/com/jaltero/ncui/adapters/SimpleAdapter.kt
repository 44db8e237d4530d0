package com.jaltero.ncui.adapters

import android.support.annotation.LayoutRes
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A list of one item layout: each row is inflated from layoutId and filled by the callback.
 */
open class SimpleAdapter<T>(
        @LayoutRes private val layoutId: Int,
        private val callback: BindViewCallback<T>,
        private val diffCallback: DiffUtil.ItemCallback<T>? = null
) : RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder>() {

    fun interface BindViewCallback<T> {
        fun bindView(view: View, item: T)
    }

    class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private val mItems = mutableListOf<T>()

    /** The items shown, in order. */
    val allItems: List<T>
        get() = mItems

    /**
     * Replaces the items and redraws every row (with a diffCallback, only the rows it tells apart).
     * The list is copied, so the caller may keep changing its own list, and passing allItems itself
     * is safe. Null clears the list.
     */
    fun submitList(list: List<T>?) {
        val copy = list?.toList() ?: emptyList()
        val diff = diffCallback?.let { same -> DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = mItems.size
            override fun getNewListSize() = copy.size
            override fun areItemsTheSame(o: Int, n: Int) = same.areItemsTheSame(mItems[o]!!, copy[n]!!)
            override fun areContentsTheSame(o: Int, n: Int) = same.areContentsTheSame(mItems[o]!!, copy[n]!!)
        }) }
        mItems.clear()
        mItems.addAll(copy)
        if (diff != null) diff.dispatchUpdatesTo(this) else notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder =
            SimpleViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        callback.bindView(holder.itemView, mItems[position])
    }
}
