/*
 * Keeps a pool of sub-views per identifier inside a RecyclerView holder so a row can reuse views
 * instead of creating new ones. getSubView hands out a free pooled view or creates one through
 * onCreateSubView, and marks it taken with tag 1. recycleSubViews sets every pooled view back to
 * tag 0. Without a recycleSubViews call between fills, no view is free, so each getSubView call
 * creates another.
 */
package com.jaltero.ncoutsourcing.module.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class  CachedRecyclerHolder(view: View): RecyclerView.ViewHolder(view) {

    /**
     * Every view ever created for an identifier stays in its list; tag 1 means handed out, 0 means
     * free.
     */
    private val cachedSubViews = HashMap<String, ArrayList<View>>()

    fun getSubView(identifier: String): View {
        // 获取该类型的子 View 数组
        val filteredArray = cachedSubViews[identifier]
        if (filteredArray == null) {
            // 无缓存该类型的 View，新生成一个在列表中
            val array = ArrayList<View>()
            // A null from onCreateSubView throws here, so a subclass must return a view for every
            // identifier it requests.
            val view = onCreateSubView(identifier)!!
            view.tag = 1// 表示 View 被选择，不可被重复获取
            array.add(view)
            cachedSubViews[identifier] = array
            return view
        } else {
            // 有缓存该类型的 View 数组
            // 遍历至第一个未被获取的 View，并将其标记为已获取，返回
            for (view in filteredArray!!) {
                // Only views reset by recycleSubViews match; a newly created view starts at 1.
                if (view.tag == 0) {
                    view.tag = 1
                    return view
                }
            }
            // 如果筛选后的数组中没有未被获取的 View，则新生成一个 View 到列表中
            val view = onCreateSubView(identifier)!!
            view.tag = 1
            filteredArray!!.add(view!!)
            return view
        }
    }

    fun recycleSubViews(){
        // 将缓存的所有 subView 标记为未被选中状态
        val arrays = ArrayList<ArrayList<View>>()
        // 先取出所有缓存的 subView 集合，放入 arrays
        cachedSubViews.keys.forEach {
            cachedSubViews[it]?.let {
                arrays.add(it)
            }
        }
        //遍历 subView 集合，将所有 subView 取出来放入新的 Array 集合
        val subViews = ArrayList<View>()
        arrays.forEach { subViews.addAll(it) }
        // Views are only marked free, never removed, so each list grows to the most views of that
        // identifier used at once.
        subViews.forEach { it.tag = 0 }
    }

    abstract fun onCreateSubView(identifier: String): View?
}
