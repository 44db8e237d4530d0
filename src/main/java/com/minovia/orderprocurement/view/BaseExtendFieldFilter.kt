package com.minovia.orderprocurement.view

import com.minovia.orderprocurement.procurement.model.FieldFilterItem

/** A custom-field condition of the "more" filter: cleared by 重置, read (null if unset) by 确定. */
interface BaseExtendFieldFilter {
    fun onClear()

    fun getValue(): FieldFilterItem?
}
