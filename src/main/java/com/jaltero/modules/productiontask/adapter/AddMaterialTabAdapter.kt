/*
 * Serves a tab pager whose page count and titles come from a string-array resource, while the
 * pages come from a list passed to setFragmentArray. That list must be set before the pager asks
 * for a page.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.jaltero.newcorepro.R

class AddMaterialTabAdapter (val context: Context, val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    private val tabsArray by lazy {
        context.resources.getStringArray(R.array.production_task_add_material_tabs)
    }

    private lateinit var fragmentArray: List<Fragment>

    /**
     * Indexes the supplied list directly, so it needs at least as many fragments as there are
     * titles.
     */
    override fun getItem(position: Int): Fragment {
        return fragmentArray[position]
    }

    override fun getCount(): Int {
        return tabsArray.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabsArray[position]
    }

    fun setFragmentArray(array: List<Fragment>){
        this.fragmentArray = array
    }

}
