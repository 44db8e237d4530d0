package com.jaltero.ncui.adapters

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * A list of one row type: subclasses make the holder, whose update draws an item.
 */
abstract class SingleTypeAdapter<T> : RecyclerView.Adapter<SingleTypeAdapter<T>.SingleTypeViewHolder<T>>() {

    abstract inner class SingleTypeViewHolder<E>(@LayoutRes layoutId: Int, parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {
        abstract fun update(item: E)
    }

    private val mItems = mutableListOf<T>()

    /** The items shown, in order. */
    val allItems: List<T>
        get() = mItems

    /** Replaces the items (copied; null clears) and redraws every row. */
    fun submitList(list: List<T>?) {
        val copy = list?.toList() ?: emptyList()
        mItems.clear()
        mItems.addAll(copy)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mItems.size

    fun getItem(position: Int): T = mItems[position]

    override fun onBindViewHolder(holder: SingleTypeViewHolder<T>, position: Int) {
        holder.update(mItems[position])
    }
}
