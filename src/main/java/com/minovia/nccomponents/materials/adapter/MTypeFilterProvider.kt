package com.minovia.nccomponents.materials.adapter

import android.content.Context
import com.jaltero.ncui.tabfilter.SimpleSingleSelectFilter

/**
 * Builds the type tab of the material filter: 全部, then the three material types in the order
 * TypeSelectListener maps them.
 */
internal class MTypeFilterProvider(private val adapter: MaterialTabFilterAdapter,
                                   private val context: Context) : () -> SimpleSingleSelectFilter<String> {

    override fun invoke(): SimpleSingleSelectFilter<String> =
            SimpleSingleSelectFilter(context, { it }, TypeSelectListener(adapter)).apply {
                setData(listOf("全部", "产品", "半成品", "原料"))
            }
}
