/*
 * Runs a tabbed inventory-task screen: a ViewPager fed by InventoryTaskAdapter, a right-side
 * filter drawer, and an empty layout shown when the adapter builds no fragments. onCreate calls
 * initView before initData, because the size callback in initData writes into adapter, which
 * initView creates. Each page change goes to refreshFilter, which reads the page fragment's
 * tabNumber to enable or disable the filter button and passes that fragment's confirm callback to
 * the drawer. One lazily built InventoryTaskWorker is shared by initData and the filter drawer
 * view.
 */
package com.jaltero.modules.inventory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.BaseActivity
import com.jaltero.ALIAS_INVENTORY_TASK
import com.jaltero.checkModuleVersion
import com.jaltero.modules.inventory.adapters.InventoryTaskAdapter
import com.jaltero.modules.inventory.view.StockTaskFragment
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_inventory_task.*
import kotlinx.android.synthetic.main.activity_inventory_task.view.*

import java.util.concurrent.TimeUnit

class InventoryTaskActivity : BaseActivity() {

    lateinit var adapter: InventoryTaskAdapter

    /**
     * Built on first use, inside initView after setContentView, and the same instance is handed to
     * the filter drawer.
     */
    private val mInventoryWorker: InventoryTaskWorker by lazy {
        InventoryTaskWorker(this)
    }

    companion object {
        const val STOCKQR_REQUEST = 2
        const val CODE_SELECT_BATCH = 3
        const val CODE_SELECT_WAREHOUSE = 4
        fun newIntent(context: Context): Intent {
            return Intent(context, InventoryTaskActivity::class.java)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_inventory_task)
        checkModuleVersion(this, ALIAS_INVENTORY_TASK)
        initView()
        initData()
    }

    private fun initData() {
        // Only a successful result updates the adapter's tab size; on failure the tabs stay as
        // built.
        mInventoryWorker.getInventoryTaskSize { success, _, size ->
            if(success) {
                adapter.setTabSize(size)
                setTabsNum()
            }
        }
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = "库存任务"
        toolbar.setNavigationOnClickListener { finish() }

        // The drawer starts locked closed, so it can't be swiped open and only btnFilter opens it.
        // Once open, it is unlocked so it can be swiped shut, and closing it locks it again.
        activity_inventory_task_drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        activity_inventory_task_drawer_layout.setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerOpened(drawerView: View) {
                activity_inventory_task_drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            override fun onDrawerClosed(drawerView: View) {
                activity_inventory_task_drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        })

        activity_inventory_filter.mInventoryWorker = mInventoryWorker

        // throttleFirst ignores further clicks for one second after an accepted one, so a double
        // tap can't open and then immediately close the drawer. Opening also calls
        // requestFilterData(null) to load filter data.
        RxView.clicks(btnFilter).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (activity_inventory_task_drawer_layout.isDrawerOpen(Gravity.END)) {
                activity_inventory_task_drawer_layout.closeDrawer(Gravity.END)
            }else{
                activity_inventory_task_drawer_layout.openDrawer(Gravity.END)
                activity_inventory_filter.requestFilterData(null)
            }
        }

        adapter = InventoryTaskAdapter(this, supportFragmentManager)

        // With no fragments, the pager content is hidden and emptyLayout shows a message instead.
        if( adapter.fragmentArray.isEmpty() ){
            contentLayout.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
            emptyLayout.text.text = "没有操作库存任务的权限"
        }else{
            contentLayout.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }


        viewpager.adapter = adapter
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The size check keeps the fragmentArray index in range.
                if ( adapter.fragmentArray.size > position ) refreshFilter(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // The listener only reacts to page changes, so the first page's filter state is set here
        // directly.
        if ( !adapter.fragmentArray.isEmpty() ) {
            refreshFilter(0)
        }

        viewpagertab.setViewPager(viewpager)

    }

    private fun refreshFilter(position: Int) {

        // tabNumber is null when the fragment isn't a StockTaskFragment. For example, 3 enables
        // the button and calls updateFilterView(3, position), while 2 or 7 disables it. Null or
        // any other value leaves the button as it was. Null never reaches the else branch, so the
        // !! there always sees a value.
        var tabNumber = (adapter.fragmentArray[position] as? StockTaskFragment)?.tabNumber
        if (tabNumber != 0
                && tabNumber != 1
                && tabNumber != 3
                && tabNumber != 4
                && tabNumber != 5
                && tabNumber != 6) {
            if (tabNumber == 2 || tabNumber == 7) {
                btnFilter.isClickable = false
                activity_inventory_filter_icon.setImageResource(R.mipmap.icon_inventory_filter_no_click)
            }
        } else {
            btnFilter.isClickable = true
            activity_inventory_filter_icon.setImageResource(R.mipmap.icon_inventory_filter)
            updateFilterView(tabNumber!!,position)
        }
    }

    /**
     * 功能菜单可点击控制
     */
    fun setFilterEnable(enable: Boolean){
        // Changes the clickable flag and the icon together, matching the states set in
        // refreshFilter.
        btnFilter.isClickable = enable
        if (enable){
            activity_inventory_filter_icon.setImageResource(R.mipmap.icon_inventory_filter)
        }else{
            activity_inventory_filter_icon.setImageResource(R.mipmap.icon_inventory_filter_no_click)
        }
    }

    /**
     *  根据标签动态刷新数据
     */
    private fun updateFilterView(position: Int,realPos:Int) {
        // position is the fragment's tabNumber and realPos is its pager index. The hard cast holds
        // because refreshFilter only calls this when the fragment was a StockTaskFragment.
        if ( adapter.fragmentArray.size > realPos ) {
            var fragment = adapter.fragmentArray[realPos] as StockTaskFragment
            var filterViewConfirmCallBack = fragment.filterViewConfirmCallBack
            activity_inventory_filter.updateFilterView(position, filterViewConfirmCallBack)
        }
    }

    private fun setTabsNum() {
    }

}
