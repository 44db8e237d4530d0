/*
 * Drives a two-tab filter bar: tab 0 holds a single-select type filter and tab 1 a paired-list
 * attribute filter. Each tab title is rebuilt from its filter's current selection.
 * TypeSelectListener writes the type choice into mFilterResult and pushes it to the observer
 * registered through subscribe.
 */
package com.minovia.nccomponents.materials.adapter

import android.content.Context

import com.minovia.nccomponents.materials.model.CPAttributeParam
import com.minovia.nccomponents.materials.model.MaterialAttributesModel
import com.jaltero.ncui.tabfilter.SimpleSingleSelectFilter
import com.jaltero.ncui.tabfilter.TabFilterAdapter
import com.jaltero.ncui.tabfilter.TabFilterContent
import com.jaltero.ncui.tabfilter.TwinsListFilter

import java.util.ArrayList
import java.util.HashMap

class MaterialTabFilterAdapter(context: Context) : TabFilterAdapter() {

    val TYPE_PRODUCT = 1 // 产品
    val TYPE_HALF_PRODUCT = 2 // 半成品
    val TYPE_MATERIAL = 3 // 原料

    internal val mFilterResult = FilterResult()

    /**
     * Both filters are built lazily, on first access, by providers that receive this adapter and
     * the constructor's context.
     */
    private val mTypeFilter: SimpleSingleSelectFilter<String> by lazy(MTypeFilterProvider(this, context))
    private val mAttrsFilter: TwinsListFilter<MaterialAttributesModel, String> by lazy(MAttrsFilterProvider(this, context))

    var attributesData: HashMap<MaterialAttributesModel, List<String>>? = null
        set(value) {
            field = value

            // A non-null map is forwarded to the attribute filter, which forces its creation; null
            // only clears the stored field.
            value?.run {
                mAttrsFilter.submitData(value)
            }
        }

    internal var mObserver: ((FilterResult) -> Unit)? = null
    /**
     * Only one observer is kept, so a later call replaces the earlier one; returns this for
     * chaining.
     */
    fun subscribe(observer: (FilterResult) -> Unit): MaterialTabFilterAdapter {
        this.mObserver = observer
        return this
    }

    override fun getFilterContent(position: Int): TabFilterContent = when (position) {
        0 -> mTypeFilter
        else -> mAttrsFilter
    }

    override fun getTitle(position: Int) = when (position) {
        // Index 0 means no type is chosen, so the default title is kept.
        0 -> if (mTypeFilter.currentIndex == 0) "属性" else mTypeFilter.currentSelect ?: "属性"
        else -> mAttrsFilter.selectItems().takeIf { it.isNotEmpty() }?.run {
            val attrs = ArrayList<String>()
            for ((_, attr) in this) {
                attr?.forEach { attrs.add(it) }
            }

            if (attrs.size == 1) attrs[0]
            else "规格(多选)"
        } ?: "规格"
    }

    override fun getCount() = 2

    /**
     * A null field means that criterion is not applied.
     */
    class FilterResult(var type: Int? = null, var attrs: List<CPAttributeParam>? = null)
}
