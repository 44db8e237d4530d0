/*
 * Supplies the RecyclerView plumbing for a list where every row uses the same layout. A subclass
 * gives the layout id, how to wrap the inflated view in a holder, and how to fill a holder from
 * one item. The rows come from originalList, and positions index straight into it.
 */
package com.minovia.orderprocurement.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A one-layout list adapter: submitList replaces the rows (originalList) and redraws them. */
abstract class AbsProcureAdapter<T, VH : RecyclerView.ViewHolder>(val context: Context) : RecyclerView.Adapter<VH>() {

    val originalList = ArrayList<T>()

    /**
     * The property originalList already produces a JVM getter named getOriginalList. Renaming this
     * function avoids two methods with the same signature.
     */
    @JvmName("originalListOf")
    fun getOriginalList(): ArrayList<T> = originalList

    /**
     * Copies the given items into the list rather than keeping a reference to it, then redraws
     * every row.
     */
    fun submitList(list: List<T>) {
        originalList.clear()
        originalList.addAll(list)
        notifyDataSetChanged()
    }

    abstract fun getItemVH(view: View?): VH

    abstract fun getItemLayRes(): Int

    abstract fun bindItemViewHolder(holder: VH, item: T)

    /**
     * The view is inflated with attachToRoot false because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            getItemVH(LayoutInflater.from(context).inflate(getItemLayRes(), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) = bindItemViewHolder(holder, originalList[position])

    override fun getItemCount() = originalList.size
}
