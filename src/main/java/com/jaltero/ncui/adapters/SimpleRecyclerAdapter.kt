package com.jaltero.ncui.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A RecyclerView adapter of one row layout: onInitView runs once per new row view (itemView,
 * parent, view type), onBindView for each item shown (itemView, item, position).
 */
class SimpleRecyclerAdapter<T> private constructor(
        private val layoutId: Int,
        private val onInit: ((View, ViewGroup, Int) -> Unit)?,
        private val onBind: ((View, T, Int) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mData = ArrayList<T>()

    fun clear() {
        mData.clear()
        notifyDataSetChanged()
    }

    fun addAll(list: Collection<T>?) {
        if (list != null) mData.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = mData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        onInit?.invoke(view, parent, viewType)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBind?.invoke(holder.itemView, mData[position], position)
    }

    class Builder<T>(private val layoutId: Int) {
        private var onInit: ((View, ViewGroup, Int) -> Unit)? = null
        private var onBind: ((View, T, Int) -> Unit)? = null

        fun onInitView(block: (View, ViewGroup, Int) -> Unit) = apply { onInit = block }

        /** Bind blocks add up: each runs, in the order given. */
        fun onBindView(block: (View, T, Int) -> Unit) = apply {
            val before = onBind
            onBind = if (before == null) block else { v, t, p -> before(v, t, p); block(v, t, p) }
        }

        fun build() = SimpleRecyclerAdapter(layoutId, onInit, onBind)
    }
}
