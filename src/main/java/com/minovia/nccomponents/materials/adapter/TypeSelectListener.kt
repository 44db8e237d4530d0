/*
 * Maps the type filter's selected index to a type constant in the adapter's shared FilterResult,
 * then refreshes the adapter and notifies the subscriber.
 */
package com.minovia.nccomponents.materials.adapter

internal class TypeSelectListener(private val adapter: MaterialTabFilterAdapter) :
        (String, Int) -> Unit {

    override fun invoke(item: String, index: Int) {

        // An index outside 0..3 keeps the previous type but still notifies.
        when (index) {
            0 -> adapter.mFilterResult.type = null
            1 -> adapter.mFilterResult.type = adapter.TYPE_PRODUCT
            2 -> adapter.mFilterResult.type = adapter.TYPE_HALF_PRODUCT
            3 -> adapter.mFilterResult.type = adapter.TYPE_MATERIAL
        }
        adapter.notifyDataSetChanged()
        adapter.mObserver?.invoke(adapter.mFilterResult)
    }
}
