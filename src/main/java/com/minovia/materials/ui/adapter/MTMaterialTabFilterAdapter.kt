/*
 * Drives a three-tab filter bar for the material list: tab 0 picks a status, tab 1 a type, tab 2
 * attribute values. A pick in the status or type list writes a code into the one shared
 * FilterResult, then calls notifyDataSetChanged so getTitle rebuilds the tab titles, then passes
 * that same object to the observer set through subscribe. Attribute options reach the third tab
 * only through the attributesData setter.
 */
package com.minovia.materials.ui.adapter

import android.content.Context
import com.minovia.materials.model.MaterialAttribute
import com.minovia.materials.parambean.AttributeParam
import com.jaltero.ncui.tabfilter.SimpleSingleSelectFilter
import com.jaltero.ncui.tabfilter.TabFilterAdapter
import com.jaltero.ncui.tabfilter.TabFilterContent
import com.jaltero.ncui.tabfilter.TwinsListFilter

/**
 * tabfilter 过滤控件适配器
 * 物料列表
 */
class MTMaterialTabFilterAdapter(context: Context) : TabFilterAdapter() {

    /**
     * Created on first use. Position 0 clears the status to null, meaning no status filter.
     * Positions 1 and 2 store codes 1 and 2, so the list's item order must match those codes.
     */
    private val mStatusFilter: SimpleSingleSelectFilter<String> by lazy {
        SimpleSingleSelectFilter<String>(context) { _, position ->
            when (position) {
                0 -> {
                    mFilterResult.status = null
                }
                1 -> {
                    mFilterResult.status = 1
                }
                2 -> {
                    mFilterResult.status = 2
                }
            }
            // The titles are refreshed before the observer runs. This way the tab already shows
            // the new choice when the observer reacts.
            notifyDataSetChanged()
            mObserver?.invoke(mFilterResult)
        }
    }
    private val mTypeFilter: SimpleSingleSelectFilter<String> by lazy {
        // Uses the same scheme as the status list. Position 0 means no type, and positions 1 to 4
        // store codes 1 to 4, e.g. the third item (position 2) sets type = 2.
        SimpleSingleSelectFilter<String>(context) { _, position ->
            when (position) {
                0 -> {
                    mFilterResult.type = null
                }
                1 -> {
                    mFilterResult.type = 1
                }
                2 -> {
                    mFilterResult.type = 2
                }
                3 -> {
                    mFilterResult.type = 3
                }
                4 -> {
                    mFilterResult.type = 4
                }
            }
            notifyDataSetChanged()
            mObserver?.invoke(mFilterResult)
        }
    }
    private val mAttrsFilter: TwinsListFilter<MaterialAttribute, String> by lazy {
        TwinsListFilter<MaterialAttribute, String>(context)
    }

    // 供UI设置的观察者模式的观察者响应
    private var mObserver: ((FilterResult) -> Unit)? = null
    /**
     * Only one observer is kept, and a later call replaces it. Returns the adapter so the call can
     * be chained.
     */
    fun subscribe(observer: (FilterResult) -> Unit): MTMaterialTabFilterAdapter {
        mObserver = observer
        return this
    }

    // 外部注入的原始属性
    var attributesData: HashMap<MaterialAttribute, List<String>>? = null
        set(value) {
            field = value
            // Assigning null stores null but leaves the attribute list with the data it last
            // received.
            value?.let {
                mAttrsFilter.submitData(it)
            }
        }

    // 过滤结果
    class FilterResult(
        var status: Int? = null,
        var type: Int? = null,
        var attrs: List<AttributeParam>? = null
    )

    // 正在呈现的过滤结果
    private val mFilterResult = FilterResult()

    override fun getCount(): Int
        = 3

    override fun getTitle(position: Int): String {
        return when (position) {
            0 -> {
                if (mStatusFilter.currentIndex == 0) "状态" else mStatusFilter.currentSelect
                    ?: "状态"
            }
            1 -> if (mTypeFilter.currentIndex == 0) "属性" else mTypeFilter.currentSelect ?: "属性"
            2 -> {
                // The selected values of all attributes are flattened into one list. Exactly one
                // value becomes the title, two or more give "规格(多选)", and no selection gives "规格".
                // For example, one colour plus one size makes two values, so the multi-select
                // title.
                val selectItems = mAttrsFilter.selectItems()
                if (selectItems.isNotEmpty()) {
                    val toList = arrayListOf<String>()
                    selectItems.keys.forEach { key ->
                        selectItems[key]?.forEach { value ->
                            toList.add(value)
                        }
                    }
                    if (toList.size == 1) toList.first() else "规格(多选)"
                } else {
                    "规格"
                }
            }
            else -> ""
        }
    }

    override fun getFilterContent(position: Int): TabFilterContent {
        return when (position) {
            0 -> mStatusFilter
            1 -> mTypeFilter
            else -> mAttrsFilter
        }
    }
}
