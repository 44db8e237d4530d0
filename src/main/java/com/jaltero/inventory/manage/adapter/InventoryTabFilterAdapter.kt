/*
 * Builds the four-tab filter bar for inventory: warehouses with their locations, categories,
 * attributes with their values, and a final catch-all tab. Each tab's content is created lazily by
 * a create* function that receives this adapter, and the data setters push non-null data into that
 * content. The selection lives in the single mutable mFilterResult. The listeners in this package
 * write into it, pass it to the subscribed observer and then call notifyDataSetChanged. getTitle
 * reads it to pick each tab's label: the default text, the multi-select text, or the one selected
 * name.
 */
package com.jaltero.inventory.manage.adapter

import android.content.Context

import com.jaltero.inventory.manage.model.CategoryInfo
import com.jaltero.inventory.manage.model.MaterialAttributeModel
import com.jaltero.inventory.manage.model.Warehouse
import com.jaltero.inventory.manage.model.WarehouseLocation
import com.jaltero.ncui.tabfilter.MoreFilter
import com.jaltero.ncui.tabfilter.SimpleMultiSelectFilter
import com.jaltero.ncui.tabfilter.TabFilterAdapter
import com.jaltero.ncui.tabfilter.TabFilterContent
import com.jaltero.ncui.tabfilter.TwinsListFilter

class InventoryTabFilterAdapter(val context: Context) : TabFilterAdapter() {

    /**
     * MoreFilterTypeListener maps selection indices 1, 2 and 3 onto these entries by position, so
     * reordering the list changes which type string each option produces.
     */
    val MATERIAL_TYPE_ALIAS = listOf("products", "semi_products", "materials")

    /**
     * One instance is shared for the adapter's lifetime; listeners mutate its fields in place, and
     * the same object is handed to the observer each time.
     */
    val mFilterResult = FilterResult()

    /**
     * Lazy, so the filter content is only built on first access, which can come from
     * getFilterContent or from the warehouseData setter.
     */
    private val mInventoryFilter: TwinsListFilter<Warehouse, WarehouseLocation> by lazy {
        createInventoryFilter(this)
    }
    private val mCategoryFilter: SimpleMultiSelectFilter<CategoryInfo> by lazy {
        createCategoryFilter(this)
    }
    private val mAttributesFilter: TwinsListFilter<MaterialAttributeModel, String> by lazy {
        createAttributesFilter(this)
    }
    private val mMoreFilter: MoreFilter by lazy {
        createMoreFilter(this)
    }

    /**
     * Holds a single observer; a later subscribe call replaces the earlier one.
     */
    var mObserver: ((FilterResult) -> Unit)? = null

    var warehouseData: HashMap<Warehouse, List<WarehouseLocation>>? = null
        set(value) {
            field = value
            // Assigning null stores null but does not clear data already submitted to the filter.
            if (value != null) {
                mInventoryFilter.submitData(value)
            }
        }

    var categoryData: List<CategoryInfo>? = null
        set(value) {
            field = value
            if (value != null)
                mCategoryFilter.setData(value)
        }

    var attributeData: HashMap<MaterialAttributeModel, List<String>>? = null
        set(value) {
            field = value
            if (value != null)
                mAttributesFilter.submitData(value)
        }

    class FilterResult(
        var warehouse: HashMap<Warehouse, List<WarehouseLocation>>? = null,
        var state: Int? = null,
        var attributes: HashMap<MaterialAttributeModel, List<String>>? = null,
        var category: List<CategoryInfo>? = null,
        var isOverStock: Boolean = false,
        var type: String? = null
    )

    /**
     * Returns the adapter so the call can be chained after construction.
     */
    fun subscribe(observer: (FilterResult) -> Unit): InventoryTabFilterAdapter {
        mObserver = observer
        return this
    }

    /**
     * Any position other than 0, 1 or 2 falls through to the catch-all filter, which with getCount
     * of 4 is only position 3.
     */
    override fun getFilterContent(position: Int): TabFilterContent {
        return when (position) {
            0 -> mInventoryFilter
            1 -> mCategoryFilter
            2 -> mAttributesFilter
            else -> mMoreFilter
        }
    }

    override fun getTitle(position: Int): String {
        return when (position) {
            0 -> {
                if (mFilterResult.warehouse.isNullOrEmpty())
                    "选择仓库"
                else if (mFilterResult.warehouse!!.size > 1){
                    "多选"
                } else {
                    var title = "选择仓库"
                    // Only reached with exactly one warehouse key, so the loop runs once and its
                    // single assignment decides the title.
                    for (key in mFilterResult.warehouse!!.keys) {
                        val childList = mFilterResult.warehouse!![key]
                        title = if (!childList.isNullOrEmpty()) {
                            if (childList.size > 1) {
                                "多选"
                            } else
                                if (childList[0].id == -1L) key.name else childList[0].name
                        } else
                            key.name
                    }
                    title
                }
            }
            1 -> {
                if (mFilterResult.category.isNullOrEmpty())
                    "产品分类"
                else if (mFilterResult.category!!.size > 1)
                    "多选"
                else
                    mFilterResult.category!![0].name
            }
            2 -> {
                if (mFilterResult.attributes.isNullOrEmpty())
                    "产品规格"
                else if (mFilterResult.attributes!!.size > 1)
                    "多选"
                else {
                    var title = "产品规格"
                    for (key in mFilterResult.attributes!!.keys) {
                        val childList = mFilterResult.attributes!![key]
                        // With one attribute key, a single value shows that value and several
                        // values show the multi-select text.
                        title = if (!childList.isNullOrEmpty()) {
                            if (childList.size > 1)
                                "多选"
                            else
                                childList[0]
                        } else
                            key.name ?: "产品规格"
                    }
                    title
                }
            }
            else -> {
                "更多"
            }
        }

    }

    override fun getCount(): Int = 4
}
