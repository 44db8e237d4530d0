/*
 * Turns the first selected index into mFilterResult.state, then calls the observer and
 * notifyDataSetChanged. Only selectIndex[0] is read. An empty selection clears state. An index
 * outside 0..4 leaves the previous state unchanged.
 */
package com.jaltero.inventory.manage.adapter

internal class MoreFilterStateListener(private val adapter: InventoryTabFilterAdapter) :
    Function2<List<String>, List<Int>, Unit> {
    override fun invoke(labels: List<String>, selectIndex: List<Int>) {
        if (selectIndex.isNotEmpty()) {
            // Index 0 clears the state; other indices are the state value itself
            when (selectIndex[0]) {
                0 -> adapter.mFilterResult.state = null
                1 -> adapter.mFilterResult.state = 1
                2 -> adapter.mFilterResult.state = 2
                3 -> adapter.mFilterResult.state = 3
                4 -> adapter.mFilterResult.state = 4
            }
        } else {
            adapter.mFilterResult.state = null
        }
        adapter.mObserver?.invoke(adapter.mFilterResult)
        adapter.notifyDataSetChanged()
    }
}
