package com.jaltero.modules.procedure.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import com.jaltero.modules.procedure.DeviceBoardFragment

/**
 * The device board's pages, one a group, read from the activity's own list: after a page is added
 * to or removed from it, notifyDataSetChanged shows the change.
 */
class DevicePageAdapter(private val fragments: List<DeviceBoardFragment>, fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = fragments.size

    // Pages are found again by the fragment itself, not by position, so a removal shifts no page.
    override fun getItemId(position: Int) = System.identityHashCode(fragments[position]).toLong()

    override fun getItemPosition(obj: Any): Int {
        val index = fragments.indexOf(obj)
        return if (index < 0) PagerAdapter.POSITION_NONE else index
    }
}
