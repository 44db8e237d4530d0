/*
 * Supplies fragments and tab titles to a tabbed pager, taking the titles from a string array
 * resource and the fragments from setData.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.jaltero.newcorepro.R

class ProductionOrderTabAdapter(val context: Context, fragmentManager: FragmentManager)
    : FragmentPagerAdapter(fragmentManager) {
    private val tabsArray by lazy { context.resources.getStringArray(R.array.production_task_tabs) }
    private var fragmentArray = mutableListOf<Fragment>()
    override fun getItem(position: Int) = fragmentArray[position]
    /**
     * The page count follows the title array, not the fragment list, so setData must supply at
     * least one fragment per title or getItem will index out of range.
     */
    override fun getCount() = tabsArray.size
    override fun getPageTitle(position: Int): CharSequence? = tabsArray[position]
    fun setData(fragmentArray: MutableList<Fragment>) {
        this.fragmentArray = fragmentArray
    }
}
