/*
 * Pages a list of fragments that setFragments replaces as a whole: it clears the list, adds the
 * new fragments in order and tells the pager the data changed.
 */
package com.jaltero.modules.comm.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/** Pages the fragments given, in order. */
class CommFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val fragments = mutableListOf<Fragment>()

    fun setFragments(vararg list: Fragment) {
        fragments.clear()
        fragments.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * position must be below getCount, or the list lookup throws.
     */
    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size
}
