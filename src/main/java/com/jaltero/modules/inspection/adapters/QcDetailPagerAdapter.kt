/*
 * Holds the detail tabs' fragments and titles in two separate lists, matched by position. If the
 * title list is shorter than the fragment list, the extra tabs have no title.
 */
package com.jaltero.modules.inspection.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/** The tabs of a QC task's detail: the fragments and their titles, in order. */
class QcDetailPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private var fragments: List<Fragment> = emptyList()
    private var titles: List<String> = emptyList()

    fun setFragments(vararg fragments: Fragment) {
        this.fragments = fragments.toList()
        // Only setFragments calls notifyDataSetChanged, so set the titles before the fragments for
        // the refresh to show them.
        notifyDataSetChanged()
    }

    fun setTitles(vararg titles: String) {
        this.titles = titles.toList()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
