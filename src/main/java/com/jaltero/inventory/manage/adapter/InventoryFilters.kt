/*
 * Builds the four panels of the stock list's filter bar for an InventoryTabFilterAdapter. Each
 * panel's subscription writes its pick into the adapter's mFilterResult, and then calls changed,
 * which hands the whole result to the adapter's observer and redraws the tabs. An empty pick is
 * stored as null, so that field filters nothing. The warehouse and attribute panels store a
 * HashMap copy of the map they get. The category panel turns the selected indices back into
 * CategoryInfo items. The "more" panel's two sections report through MoreFilterStateListener and
 * MoreFilterTypeListener.
 */
package com.jaltero.inventory.manage.adapter

import com.jaltero.inventory.manage.model.CategoryInfo
import com.jaltero.inventory.manage.model.MaterialAttributeModel
import com.jaltero.inventory.manage.model.Warehouse
import com.jaltero.inventory.manage.model.WarehouseLocation
import com.jaltero.ncui.tabfilter.MoreFilter
import com.jaltero.ncui.tabfilter.SimpleMultiSelectFilter
import com.jaltero.ncui.tabfilter.TwinsListFilter

// The panels of the stock list's filter bar. Each choice goes into the adapter's FilterResult,
// then to its observer, and the tab titles are read again.

private fun InventoryTabFilterAdapter.changed() {
    // The observer gets the result after the field has already been updated; the tab titles are
    // redrawn only after that.
    mObserver?.invoke(mFilterResult)
    notifyDataSetChanged()
}

/** Warehouses on the left, their bins on the right (a bin of id -1 is the whole warehouse). */
internal fun createInventoryFilter(adapter: InventoryTabFilterAdapter): TwinsListFilter<Warehouse, WarehouseLocation> =
        TwinsListFilter<Warehouse, WarehouseLocation>(adapter.context, { it.name }, { it.name }).subscribe {
            // HashMap(it) copies the panel's map, so the stored map is a separate object from the
            // panel's.
            adapter.mFilterResult.warehouse = if (it.isEmpty()) null else HashMap(it)
            adapter.changed()
        }

internal fun createCategoryFilter(adapter: InventoryTabFilterAdapter): SimpleMultiSelectFilter<CategoryInfo> =
        SimpleMultiSelectFilter.Builder<CategoryInfo>(adapter.context)
                .setOnGetItemLabel { it.name }
                .subscribe { _, selectIndex ->
                    val categories = adapter.categoryData ?: emptyList()
                    // Indices point into categoryData as it stands when the pick is made; for
                    // example, [0, 2] gives the first and third categories.
                    adapter.mFilterResult.category = if (selectIndex.isEmpty()) null else selectIndex.map { categories[it] }
                    adapter.changed()
                }.build()

internal fun createAttributesFilter(adapter: InventoryTabFilterAdapter): TwinsListFilter<MaterialAttributeModel, String> =
        TwinsListFilter<MaterialAttributeModel, String>(adapter.context, { it.name ?: "" }, { it }).subscribe {
            adapter.mFilterResult.attributes = if (it.isEmpty()) null else HashMap(it)
            adapter.changed()
        }

/**
 * There are two sections, stock state and material type, and each lists 全部 first; a choice goes to
 * the listener passed with its section.
 */
internal fun createMoreFilter(adapter: InventoryTabFilterAdapter): MoreFilter =
        MoreFilter(adapter.context)
                .addSection("库存状态", listOf("全部", "有库存", "无库存", "低于安全库存", "超出最大库存"), MoreFilterStateListener(adapter))
                .addSection("物料类型", listOf("全部", "产品", "半成品", "原料"), MoreFilterTypeListener(adapter))
