/*
 * Builds the inventory task pager from a fixed list of task pages and adds each page only when the
 * user's authority set contains that page's code. The pages' order in the pager follows the order
 * of the checks in init. The init block also records the pager position of each page that is
 * shown. Titles come from a string array, indexed by each page's tab number rather than its pager
 * position, so a page keeps its title when earlier pages are left out.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.jaltero.modules.inventory.MaterialPrepareOutFragment
import com.jaltero.modules.inventory.MaterialReturnFragment
import com.jaltero.modules.inventory.ProductionInFragment
import com.jaltero.modules.inventory.PurchaseInspectInFragment
import com.jaltero.modules.inventory.PurchaseIntoFragment
import com.jaltero.modules.inventory.PurchaseReturnOutFragment
import com.jaltero.modules.inventory.SalesOutFragment
import com.jaltero.modules.inventory.SalesReturnInFragment
import com.jaltero.modules.inventory.entities.InventoryTaskSize
import com.jaltero.modules.inventory.view.StockTaskFragment
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R

class InventoryTaskAdapter(val context: Context, fm:FragmentManager) : FragmentPagerAdapter(fm) {
   val tabsArray: Array<String> by lazy { context.resources.getStringArray(R.array.inentory_task_tabs) }
   val tabSizeArray: MutableList<Int> = mutableListOf()
   val fragmentArray: MutableList<Fragment> = mutableListOf()
   /**
    * Eight slots, indexed by tab number; a slot stays -1 when its page is not shown. For example,
    * if only the first and last checks pass, only those two pages' slots get positions 0 and 1.
    */
   val realTabPosList = mutableListOf(-1,-1,-1,-1,-1,-1,-1,-1)

   /**
    * The page order is fixed by the order of these checks, not by the authority codes.
    */
   init {
      if (SystemConfigHelper.authorities.contains(324)){
         fragmentArray.add(SalesOutFragment.newInstance())
      }
      if (SystemConfigHelper.authorities.contains(329)){
         fragmentArray.add(PurchaseIntoFragment.newInstance())
      }
      if (SystemConfigHelper.authorities.contains(326)){
         fragmentArray.add(ProductionInFragment.newInstance())
      }
      if (SystemConfigHelper.authorities.contains(327)){
         fragmentArray.add(MaterialPrepareOutFragment.newInstance())
      }
      if (SystemConfigHelper.authorities.contains(328)){
         fragmentArray.add(MaterialReturnFragment.newInstance())
      }
      if (SystemConfigHelper.authorities.contains(325)){
         fragmentArray.add(SalesReturnInFragment.newInstance())
      }
      if (SystemConfigHelper.authorities.contains(331)){
         fragmentArray.add(PurchaseReturnOutFragment.newInstance())
      }
      if (SystemConfigHelper.authorities.contains(330)){
         fragmentArray.add(PurchaseInspectInFragment.newInstance())
      }

      // Map each fragment's tab number to its page position
      fragmentArray.forEachIndexed { index, fragment ->
         realTabPosList[(fragment as StockTaskFragment).tabNumber] = index
      }
   }

   /**
    * A page that is not a StockTaskFragment gets the title at index 0.
    */
   override fun getPageTitle(position: Int): CharSequence? = tabsArray[(fragmentArray[position] as? StockTaskFragment)?.tabNumber ?: 0]

   override fun getCount()= fragmentArray.size

   /**
    * Returns the instance built in init, so pages are created once per adapter.
    */
   override fun getItem(position: Int) = fragmentArray[position]

   /**
    * Appends eight counts in a fixed order, which does not depend on which pages are shown. A null
    * argument adds nothing, and each call adds to whatever entries are already there.
    */
   fun setTabSize(data: InventoryTaskSize?) {
      data?.let {
         tabSizeArray.add(it.orderOutQty)
         tabSizeArray.add(it.porderReceiveQty)
         tabSizeArray.add(it.productionQty)
         tabSizeArray.add(it.materialOutQty)
         tabSizeArray.add(it.materialInQty)
         tabSizeArray.add(it.orderReturnQty)
         tabSizeArray.add(it.porderReturnQty)
         tabSizeArray.add(it.porderQcQty)
      }

   }
}
