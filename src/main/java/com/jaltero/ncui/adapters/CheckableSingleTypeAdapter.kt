package com.jaltero.ncui.adapters

/** A SingleTypeAdapter whose items carry a check state. */
abstract class CheckableSingleTypeAdapter<T> : SingleTypeAdapter<CheckableData<T>>() {

    /** Wraps each item, all checked or all unchecked as selected says, and shows them. */
    fun submitUnWrapperList(selected: Boolean, list: List<T>?) {
        submitList(list?.map { CheckableData(selected, it) })
    }

    /** The checked items, in order. */
    fun selectedItems(): List<T> = allItems.filter { it.selected }.map { it.backend }
}
