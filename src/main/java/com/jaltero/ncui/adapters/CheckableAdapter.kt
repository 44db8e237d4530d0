package com.jaltero.ncui.adapters

import android.support.annotation.LayoutRes
import android.view.View

/**
 * A SimpleAdapter whose items carry a check state. The callback draws the state and decides how a
 * click changes it (single or multiple choice).
 */
class CheckableAdapter<T>(
        @LayoutRes layoutId: Int,
        callback: BindViewCallback<CheckableData<T>>
) : SimpleAdapter<CheckableData<T>>(layoutId, callback) {

    /**
     * Wraps each item of list, all checked or all unchecked as selected says, and shows them.
     */
    fun submitUnWrapperList(selected: Boolean, list: List<T>?) {
        submitList(list?.map { CheckableData(selected, it) })
    }

    /** The wrapped item at position, or null outside the list. */
    fun getWrapperItem(position: Int): CheckableData<T>? = allItems.getOrNull(position)
}

/**
 * A multiple-choice CheckableAdapter for a callback that draws only the wrapped data: a tap on a row
 * toggles its item and the row's selected state (which its layout's selectors show); a row whose
 * item is not visible is hidden.
 */
fun <T> CheckableAdapter(@LayoutRes layoutId: Int, callback: SimpleAdapter.BindViewCallback<T>): CheckableAdapter<T> =
        CheckableAdapter<T>(layoutId, SimpleAdapter.BindViewCallback<CheckableData<T>> { view, item ->
            view.visibility = if (item.visible) View.VISIBLE else View.GONE
            view.isSelected = item.selected
            view.setOnClickListener {
                item.selected = !item.selected
                view.isSelected = item.selected
            }
            callback.bindView(view, item.backend)
        })
