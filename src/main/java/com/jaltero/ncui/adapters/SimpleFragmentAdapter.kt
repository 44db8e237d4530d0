package com.jaltero.ncui.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/** Pages the fragments given, in order, each titled by the title at its position. */
class SimpleFragmentAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private val titles: List<String>)
    : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
