package com.jaltero.util.binding

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jaltero.newcorepro.BR

/**
 * A list whose rows are one data-binding layout: each row's binding gets its item as `data` and
 * the adapter's callback (if any) as `callback`.
 */
class SingleTypeDataBoundAdapter<T>(private val layoutId: Int, private val callback: Any?, data: List<T>?)
    : RecyclerView.Adapter<SingleTypeDataBoundAdapter.DataBoundViewHolder>() {

    private val mItems = ArrayList<T>(data ?: emptyList())

    class DataBoundViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    /** Shows items instead of the rows shown so far. */
    fun replace(items: List<T>) {
        mItems.clear()
        mItems.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = mItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataBoundViewHolder =
            DataBoundViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutId, parent, false))

    override fun onBindViewHolder(holder: DataBoundViewHolder, position: Int) {
        holder.binding.setVariable(BR.data, mItems[position])
        if (callback != null) holder.binding.setVariable(BR.callback, callback)
        holder.binding.executePendingBindings()
    }
}
