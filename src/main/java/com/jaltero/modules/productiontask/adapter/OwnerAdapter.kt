package com.jaltero.modules.productiontask.adapter

import android.support.v7.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.adapter.WrapperAdapter

/** The adapter of type A that made this row, looking through the wrappers a list puts around it. */
internal inline fun <reified A : RecyclerView.Adapter<*>> RecyclerView.ViewHolder.ownerAdapter(): A? {
    var adapter: RecyclerView.Adapter<*>? = (itemView.parent as? RecyclerView)?.adapter
    while (adapter != null && adapter !is A) {
        val inner = mutableListOf<RecyclerView.Adapter<*>>()
        (adapter as? WrapperAdapter<*>)?.getWrappedAdapters(inner)
        adapter = inner.firstOrNull()
    }
    return adapter as? A
}
