/*
 * Pools sub-views per identifier string and uses each view's tag as a flag, where 1 means handed
 * out and 0 means free. getSubView reuses a free view from that identifier's list or creates one
 * through onCreateSubView. recycleSubViews marks every pooled view free at once, so it must run
 * before a new round of getSubView calls; otherwise the pool only grows.
 */
package com.jaltero.procedure.module.widgets

import android.support.v7.widget.RecyclerView
import android.view.View

import java.util.ArrayList
import java.util.HashMap

abstract class CachedRecyclerHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val cachedSubViews = HashMap<String, ArrayList<View>>()

    fun getSubView(identifier: String): View {
        val subViews = cachedSubViews[identifier]
        if (subViews == null) {
            val views = ArrayList<View>()
            // The !! throws if onCreateSubView returns null for this identifier.
            val view = onCreateSubView(identifier)!!
            view.tag = 1
            views.add(view)
            cachedSubViews[identifier] = views
            return view
        }
        // Reuse a cached view whose tag marks it as free (0)
        for (view in subViews) {
            if (view.tag == 0) {
                view.tag = 1
                return view
            }
        }
        val view = onCreateSubView(identifier)!!
        view.tag = 1
        subViews.add(view)
        return view
    }

    fun recycleSubViews() {
        val list = ArrayList<ArrayList<View>>()
        cachedSubViews.keys.forEach { key ->
            cachedSubViews[key]?.let {
                list.add(it)
            }
        }
        val allViews = ArrayList<View>()
        list.forEach {
            allViews.addAll(it)
        }
        allViews.forEach {
            it.tag = 0
        }

    }

    abstract fun onCreateSubView(identifier: String): View?

}
