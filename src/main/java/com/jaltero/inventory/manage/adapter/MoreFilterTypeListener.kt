/*
 * Turns the first selected index into mFilterResult.type, then calls the observer and
 * notifyDataSetChanged. Only selectIndex[0] is read. An empty selection clears type. An index
 * above 3 leaves the previous type in place, since the when has no other branch.
 */
package com.jaltero.inventory.manage.adapter

internal class MoreFilterTypeListener(private val adapter: InventoryTabFilterAdapter) :
    Function2<List<String>, List<Int>, Unit> {
    override fun invoke(labels: List<String>, selectIndex: List<Int>) {
        if (selectIndex.isNotEmpty()) {
            // Index 0 clears the type; 1..3 map onto MATERIAL_TYPE_ALIAS
            when (selectIndex[0]) {
                0 -> adapter.mFilterResult.type = null
                1 -> adapter.mFilterResult.type = adapter.MATERIAL_TYPE_ALIAS[0]
                2 -> adapter.mFilterResult.type = adapter.MATERIAL_TYPE_ALIAS[1]
                3 -> adapter.mFilterResult.type = adapter.MATERIAL_TYPE_ALIAS[2]
            }
        } else {
            adapter.mFilterResult.type = null
        }
        adapter.mObserver?.invoke(adapter.mFilterResult)
        adapter.notifyDataSetChanged()
    }
}
