/*
 * Pools sub views per identifier so a holder can reuse them across binds: getSubView returns a
 * free pooled view or builds one with onCreateSubView, and recycleSubViews marks every pooled view
 * free again, so views are reused only after that call.
 */
package com.jaltero.ncui.list

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class CachedRecyclerHolder(view: View): RecyclerView.ViewHolder(view) {

    // Sub views per identifier; tag 1 marks a view in use, tag 0 a recycled one
    private val cachedSubViews = HashMap<String, ArrayList<View>>()

    fun getSubView(identifier: String): View {
        val cache = cachedSubViews[identifier]
        if(cache == null) {
            val list = ArrayList<View>()
            // A null from onCreateSubView throws here, since the result is forced non-null.
            val view = onCreateSubView(identifier)!!
            view.tag = 1
            list.add(view)
            cachedSubViews[identifier] = list
            return view
        }else {
            // Returns the first free view; if all are in use a new one is appended, so each list
            // grows to the most views requested between recycles.
            for(view in cache) {
                if(view.tag == 0) {
                    view.tag = 1
                    return view
                }
            }
            val view = onCreateSubView(identifier)!!
            view.tag = 1
            cache.add(view)
            return view
        }
    }

    abstract fun onCreateSubView(identifier: String): View?

    fun recycleSubViews() {
        val keys = cachedSubViews.keys
        val lists = ArrayList<ArrayList<View>>()
        keys.forEach { key ->
            val list = cachedSubViews[key]
            if(list != null)lists.add(list)
        }
        // Only tags change; pooled views stay in their lists.
        val next = ArrayList<View>()
        lists.forEach { list ->
            next.addAll(list)
        }
        next.forEach { view ->
            view.tag = 0
        }
    }

}
