package com.jaltero.ncui.adapters

import android.support.v7.util.DiffUtil

/** Items are the same when they are the same object; their contents then always match. */
class SimpleDiffCallback<T> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem === newItem

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem === newItem
}
